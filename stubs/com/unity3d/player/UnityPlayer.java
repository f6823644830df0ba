// Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity engine hands to the plug-in
// at run time. It holds only the member the plug-in calls, and logs what the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + " " + message);
	}
}
