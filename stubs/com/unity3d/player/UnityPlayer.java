package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: the game's activity, and messages to game objects
 * written to the Android log under tag "Unity" as gameObject.methodName(message).
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs; Unity delivers the message to the game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
