/*
 * Gives every test a new Robolectric activity, set as Unity's current activity before the bridge
 * instance is taken, and destroys the SDK after each test. The helpers init, create, reload and
 * show in the order the game would, and drain the main looper, where the SDK posts its answers.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Unity game: the bridge as the game takes it, and the messages it gets back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityGameTestBase {
	protected Activity activity;
	protected AATKitActivity aatkit;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		aatkit = AATKitActivity.instance();
	}

	@After
	public void endGame() {
		aatkit.aatkitOnDestroy();
		// Runs any callbacks still queued, so they finish within this test rather than the next.
		idle();
	}

	protected void init(String rules) {
		// With caching off, one test's rules stay out of the preferences that a later init would
		// read.
		aatkit.aatkitInitWithRulesCaching("Game", false, rules);
		idle();
	}

	protected void createAndReload(int size, String... placements) {
		for (String placement : placements) {
			aatkit.aatkitCreatePlacement(placement, size);
			aatkit.aatkitReloadPlacement(placement);
		}
		idle();
	}

	protected void showAndReturnToTheGame(String placement) {
		assertTrue(aatkit.aatkitShowPlacement(placement));
		idle();
		aatkit.aatkitOnPause();
		aatkit.aatkitOnResume();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void passSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The game's messages so far, as "Method(argument)". */
	protected static List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// The bridge logs each message under the Unity tag as object.method(argument); the
			// tests init with the object Game, whose prefix is stripped here.
			messages.add(item.msg.replaceFirst("^Game\\.", ""));
		}
		return messages;
	}

	protected FrameLayout content() {
		return activity.findViewById(android.R.id.content);
	}
}
