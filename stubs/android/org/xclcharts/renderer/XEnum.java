// Stand-in for XCL-Charts (org.xclcharts.renderer.XEnum): the chart option values the app sets.
package org.xclcharts.renderer;

public class XEnum {
    /** Where a pie/donut slice's label is drawn. */
    public enum SliceLabelStyle {
        INSIDE
    }

    /** Which label positions a chart keeps after drawing. */
    public enum LabelSaveType {
        ALL
    }
}
