/*
 * Declares one getter and one setter each for trailId, score, rawDifficulty and rawStatus.
 */
package io.realm;

public interface f2_2 {
    public void A0(int trailId);
    public int Q();
    public int b0();
    public void f(String rawStatus);
    public String h();
    public String s0();
    public void y(int score);
    public void y0(String rawDifficulty);
}
