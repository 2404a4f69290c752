/**
 * Stand-in for Google Play services' AchievementsClient (not the real library). It keeps, per
 * achievement id, what it was told in a process-wide store (private static) that tests read with
 * isUnlocked/getSteps. getAchievementsIntent gives an Intent with ACTION_SHOW_ACHIEVEMENTS.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private static Set<String> unlocked = new HashSet<>();
    private static Map<String, Integer> steps = new HashMap<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        unlocked.add(id);
    }

    /** Adds numSteps to the steps the achievement has so far. */
    public void increment(String id, int numSteps) {
        steps.put(id, getSteps(id) + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public static boolean isUnlocked(String id) {
        return unlocked.contains(id);
    }

    public static int getSteps(String id) {
        Integer n = steps.get(id);
        return n == null ? 0 : n;
    }
}
