// Stand-in for the achartengine charting library written for this project (draws plain lines): only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Chart-wide settings. Axis limits left unset (NaN) are taken from the data. Zoom, pan and
 * legend height are only stored: the stand-in view has no touch handling and draws no legend.
 */
public class XYMultipleSeriesRenderer {

	private boolean zoomX = true, zoomY = true, panX = true, panY = true;
	private int legendHeight;

	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;

	/**
	 * An unset limit reads as NaN here; achartengine returns MathHelper.NULL_VALUE, which is
	 * Double.MAX_VALUE.
	 */
	private double xMin = Double.NaN, xMax = Double.NaN;
	private double yMin = Double.NaN, yMax = Double.NaN;
	private int xLabels = 5, yLabels = 5;
	private final TreeMap<Double, String> xTextLabels = new TreeMap<>();

	private String chartTitle = "", xTitle = "", yTitle = "";
	private float chartTitleTextSize = 15f, axisTitleTextSize = 12f, labelsTextSize = 10f;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;

	/** top, left, bottom, right, in pixels. */
	private int[] margins = { 20, 30, 10, 20 };

	private boolean showGridX, showGridY;
	private int gridColor = Color.argb(75, 200, 200, 200);

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public void setZoomEnabled(boolean enabled) {
		setZoomEnabled(enabled, enabled);
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setXAxisMin(double v) {
		xMin = v;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double v) {
		xMax = v;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double v) {
		yMin = v;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double v) {
		yMax = v;
	}

	public double getYAxisMax() {
		return yMax;
	}

	/** Number of evenly spaced numeric x labels, both ends included. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public int getXLabels() {
		return xLabels;
	}

	/** Number of evenly spaced numeric y labels, both ends included. */
	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	/** Adds a text label at x; a second label at the same x replaces the first. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public TreeMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	/** Margins as { top, left, bottom, right } in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setShowGrid(boolean show) {
		showGridX = show;
		showGridY = show;
	}

	/** Vertical grid lines at the x label positions. */
	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	/** Horizontal grid lines at the y label positions. */
	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	/** Renderers are matched to the dataset's series by index. */
	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}
}
