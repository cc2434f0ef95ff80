// The widget's engine page: the engine draws it with native views. A view holds a button, and each
// click on the button counts on its label.
var box = engine.createElement('view', {padding: '20px'});
engine.appendChild(engine.root, box);

var button = engine.createElement('button', {text: 'Press me'});
engine.appendChild(box, button);

var presses = 0;
engine.on(button, 'click', function (event) {
    presses++;
    engine.setAttributes(button, {text: 'Pressed ' + presses + (presses == 1 ? ' time' : ' times')});
});
