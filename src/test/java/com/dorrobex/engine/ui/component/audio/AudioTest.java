/*
 * Drives an audio element through page scripts and checks the events it logs to the console and
 * the state that reaches Robolectric's media player. The setup creates an empty cache file as the
 * source. It logs play, pause, error and timeupdate events with an "event " prefix, so each test
 * filters the console by that prefix and compares the lines in order. Timeupdate lines give the
 * current time and the duration in seconds.
 */
package com.dorrobex.engine.ui.component.audio;

import static org.junit.Assert.assertEquals;

import com.dorrobex.EnginePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The audio element on an engine page, playing a file through Robolectric's media player, which
 * takes every source as 5 s long.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private EnginePage page;

    @Before
    public void openAudio() throws IOException {
        // MediaInfo takes a duration of 5000 ms and a preparation delay of 0, so every source
        // prepares at once and timeupdate reports a duration of 5.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        File sound = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sound.mp3");
        // The file is left empty; it only has to exist, since the shadow takes the length from the
        // provider above.
        new FileOutputStream(sound).close();
        page = new EnginePage();
        page.run("var audio = engine.createElement('audio', {src: 'file://" + sound.getAbsolutePath() + "'});"
                + "engine.appendChild(engine.root, audio);"
                + "['play', 'pause', 'error'].forEach(function (type) {"
                + "  engine.on(audio, type, function (event) { console.log('event ' + event.type); }); });"
                + "engine.on(audio, 'timeupdate', function (event) {"
                + "  console.log('event timeupdate ' + event.detail.currentTime + '/' + event.detail.duration); });");
    }

    @Test
    public void playFiresPlayAndTimeupdateThenPauseFiresPause() {
        page.run("engine.callMethod(audio, 'play');");
        // One second of page time gives a second timeupdate: 0/5 at the start, then 1/5.
        page.idle(1000);
        assertEquals(Arrays.asList("event play", "event timeupdate 0/5", "event timeupdate 1/5"), page.console("event "));

        page.run("engine.callMethod(audio, 'pause');");
        // Index 3 is the line after the three checked above.
        assertEquals("event pause", page.console("event ").get(3));

        // played again, it reports each second once
        page.run("engine.callMethod(audio, 'play');");
        page.idle(1000);
        // Lines from index 4 belong to the second play, which resumes at 1 s, where pause left it,
        // rather than at 0.
        assertEquals(Arrays.asList("event play", "event timeupdate 1/5", "event timeupdate 2/5"),
                page.console("event ").subList(4, page.console("event ").size()));
    }

    @Test
    public void currentTimePlaybackRateAndAutoplayReachThePlayer() {
        // Autoplay starts playback as the attributes are set, with no call to play, and the seek
        // to 2 shows in the first timeupdate.
        page.run("engine.setAttributes(audio, {currentTime: 2, playbackRate: 1.5, autoplay: true});");
        assertEquals(Arrays.asList("event play", "event timeupdate 2/5"), page.console("event "));
        // Read back, currentTime is in milliseconds (2 s gives 2000) and speed gives the
        // playbackRate set above.
        page.run("console.log('at ' + engine.getAttribute(audio, 'currentTime') + ' speed ' + engine.getAttribute(audio, 'speed'));");
        assertEquals(Collections.singletonList("at 2000 speed 1.5"), page.console("at "));
    }

    @Test
    public void loopPlaysAgainAndMutedPlaysSilently() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set after setup, so the list holds only players made from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        page.run("engine.setAttributes(audio, {loop: true, muted: true}); engine.callMethod(audio, 'play');");
        // Five seconds reach the end of the 5 s source; with loop set, play fires a second time.
        page.idle(5000);
        assertEquals(Arrays.asList("event play", "event play"), page.console("event play"));
        // Muting gives the second player a left volume of 0.
        assertEquals(0, players.get(1).getLeftVolume(), 0);
    }

    @Test
    public void aWidgetFilePlays() {
        // a.mp3 is test data in the widget's assets
        page.run("engine.setAttributes(audio, {src: 'a.mp3'}); engine.callMethod(audio, 'play');");
        // A src with no scheme is opened from there and plays like the file source.
        assertEquals(Arrays.asList("event play", "event timeupdate 0/5"), page.console("event "));
    }

    @Test
    public void aSourceThatCannotBeOpenedFiresError() {
        page.run("engine.setAttributes(audio, {src: 'file:///no/such/sound.mp3'}); engine.callMethod(audio, 'play');");
        // A source that cannot be opened logs only the one error line, with no play or timeupdate.
        assertEquals(Collections.singletonList("event error"), page.console("event "));
    }
}
