package com.ralmeren.mcourse.model;

/**
 * The "grade_summary" of a Grade: the score reached as a fraction, 0.85 for 85 points.
 */
public class GradeSummary {

    private double percent;

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
