// Stand-in for the achartengine charting library written for this project (draws plain lines): only the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a line chart: optional background, grid, axes, labels, titles and each series as a
 * plain polyline (optionally filled down to the x axis). The plot area is the view minus the
 * renderer's margins, minus a strip below the x axis for the x labels and x title.
 */
public class GraphicalView extends View {

	private static final int AXIS_COLOR = Color.LTGRAY;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat labelFormat = new DecimalFormat("0.##");

	/**
	 * Unlike the library's view, which is built on a chart object and handles touch, zoom and pan,
	 * this stub draws the line chart itself and takes no input.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		linePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(AXIS_COLOR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		XYMultipleSeriesRenderer r = renderer;
		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getBackgroundColor());
		}

		int[] m = r.getMargins();
		float labelSize = r.getLabelsTextSize();
		float axisTitleSize = r.getAxisTitleTextSize();
		float left = m[1];
		float top = m[0];
		float right = getWidth() - m[3];
		float bottom = getHeight() - m[2] - (labelSize + axisTitleSize + 8);
		if (right <= left || bottom <= top) {
			return;
		}

		// Axis ranges: the renderer's limits where set, otherwise the data's extent.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		double[] xr = range(r.getXAxisMin(), r.getXAxisMax(), minX, maxX);
		double[] yr = range(r.getYAxisMin(), r.getYAxisMax(), minY, maxY);
		float xScale = (float) ((right - left) / (xr[1] - xr[0]));
		float yScale = (float) ((bottom - top) / (yr[1] - yr[0]));

		// Grid and numeric labels, evenly spaced with both ends included.
		linePaint.setStrokeWidth(1);
		textPaint.setTextSize(labelSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		int nx = r.getXLabels();
		for (int i = 0; i < nx; i++) {
			double v = labelValue(xr, nx, i);
			float px = left + (float) (v - xr[0]) * xScale;
			if (r.isShowGridX()) {
				linePaint.setColor(r.getGridColor());
				canvas.drawLine(px, top, px, bottom, linePaint);
			}
			canvas.drawText(format(v, xr), px, bottom + labelSize + 2, textPaint);
		}
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			double v = e.getKey();
			if (v >= xr[0] && v <= xr[1]) {
				canvas.drawText(e.getValue(), left + (float) (v - xr[0]) * xScale,
						bottom + labelSize + 2, textPaint);
			}
		}
		Paint.Align yAlign = r.getYLabelsAlign();
		textPaint.setTextAlign(yAlign);
		float yLabelX = yAlign == Paint.Align.RIGHT ? left - 4
				: yAlign == Paint.Align.LEFT ? 4 : left / 2;
		int ny = r.getYLabels();
		for (int i = 0; i < ny; i++) {
			double v = labelValue(yr, ny, i);
			float py = bottom - (float) (v - yr[0]) * yScale;
			if (r.isShowGridY()) {
				linePaint.setColor(r.getGridColor());
				canvas.drawLine(left, py, right, py, linePaint);
			}
			canvas.drawText(format(v, yr), yLabelX, py + labelSize / 3, textPaint);
		}

		// Axes along the left and bottom of the plot area.
		linePaint.setColor(AXIS_COLOR);
		canvas.drawLine(left, top, left, bottom, linePaint);
		canvas.drawLine(left, bottom, right, bottom, linePaint);

		// Titles: chart title in the top margin, x title under the x labels, y title rotated at
		// the left edge.
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), (left + right) / 2,
				Math.max(r.getChartTitleTextSize(), top - 6), textPaint);
		textPaint.setTextSize(axisTitleSize);
		canvas.drawText(r.getXTitle(), (left + right) / 2,
				bottom + labelSize + axisTitleSize + 6, textPaint);
		canvas.save();
		canvas.rotate(-90, axisTitleSize, (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), axisTitleSize, (top + bottom) / 2, textPaint);
		canvas.restore();

		// Series as polylines, clipped to the plot area.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int count = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			int n = series.getItemCount();
			if (n == 0) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < n; i++) {
				float px = left + (float) (series.getX(i) - xr[0]) * xScale;
				float py = bottom - (float) (series.getY(i) - yr[0]) * yScale;
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			if (sr.isFillBelowLine()) {
				Path fill = new Path(path);
				fill.lineTo(left + (float) (series.getX(n - 1) - xr[0]) * xScale, bottom);
				fill.lineTo(left + (float) (series.getX(0) - xr[0]) * xScale, bottom);
				fill.close();
				fillPaint.setColor(sr.getFillBelowLineColor());
				canvas.drawPath(fill, fillPaint);
			}
			linePaint.setColor(sr.getColor());
			linePaint.setStrokeWidth(sr.getLineWidth());
			// Each series is only a stroked line here, while achartengine's line chart also draws
			// the renderer's point markers.
			canvas.drawPath(path, linePaint);
		}
		canvas.restore();
	}

	/** Picks { min, max } from the renderer's limit or the data, never an empty span. */
	private static double[] range(double setMin, double setMax, double dataMin, double dataMax) {
		double min = !Double.isNaN(setMin) ? setMin : dataMin <= dataMax ? dataMin : 0;
		double max = !Double.isNaN(setMax) ? setMax : dataMin <= dataMax ? dataMax : 1;
		if (max <= min) {
			max = min + 1;
		}
		return new double[] { min, max };
	}

	private static double labelValue(double[] range, int count, int i) {
		return count == 1 ? range[0] : range[0] + i * (range[1] - range[0]) / (count - 1);
	}

	private String format(double v, double[] range) {
		if (Math.abs(v) < (range[1] - range[0]) * 1e-9) {
			v = 0;
		}
		return labelFormat.format(v + 0.0);
	}
}
