/*
 * Renders a SmartID network as graphics on an Android Canvas and records the screen rectangles of
 * drawn items so a caller can hit-test taps. updateMap is the entry point. It stores the canvas,
 * the source and destination labels and the view size, reads the shared model from
 * InternalSettings, derives grid sizes, and dispatches by tab through drawRect. One tab draws a
 * recursive tree in drawMapNode; the other draws a horizontal strip of the selected path in
 * drawDetailView. The strip highlights the section chosen by detailSectIndex and fills a set of
 * info string fields through displaySectionInfoForElement and addLimitCheckFailures, which are
 * then drawn as a text panel. drawRect empties the clickable list before each layout,
 * addMapObjectWithRect refills it, and getMapObject exposes it.
 */
package com.daldevex.sctps.smartidgraphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;
import com.daldevex.sctps.smartid.datamap.DataMapNodeInfo;
import com.daldevex.sctps.smartid.datamap.DataMapNodeInfoPathElements;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNodeLimitChecks;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusMap;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapProbeNode;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapSplitterNode;
import com.daldevex.sctps.smartid.datamap.SCHSmartIDMapUnattachedNode;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.smartidutils.SmartIdConstants;
import com.daldevex.sctps.utils.CompressBitmap;
import com.daldevex.sctps.utils.GeneralUtilityMethods;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.Vector;

public class SCHSmartIDsMapView {

	/**
	 * Clamp range in pixels for the square device size derived in updateMap; the minimum is
	 * applied even when grid cells are smaller than it, so devices can exceed their cell on dense
	 * maps.
	 */
	private static final int MAX_NODE_SIZE = 70;
	private static final int MIN_NODE_SIZE = 20;
	/**
	 * Clamp range for one section's width in the path detail strip; when the even share would
	 * exceed the maximum, the surplus width goes to the cable gaps instead.
	 */
	private static final int MAX_DETAIL_SECTION_WIDTH = 100;
	private static final int MIN_DETAIL_SECTION_WIDTH = 20;
	/**
	 * Height reserved at the top of the frame for the tab selector; both layouts start their
	 * vertical math below it.
	 */
	private static final int MV_SELECTOR_HEIGHT = 35;
	/**
	 * Fixed height of the text panel above the detail strip; drawDetailView copies it into
	 * infoSectionHeight.
	 */
	private static final int MIN_DETAIL_INFO_VIEW_HEIGHT = 170;
	/**
	 * Node type codes matched against DataMapNodeInfo.nodeType; drawMapNode compares the root's
	 * first child with PROBE_NODE to decide where the trunk cable ends.
	 */
	private static final int UNATTACHED_NODE = 0;
	private static final int PROBE_NODE = 1;
	private static final int SPLITTER_NODE = 2;
	/**
	 * Margin in pixels, used as the outer border on each side of the frame and also as a spacing
	 * unit for distance labels, highlights and the strip's starting x of MAP_BORDER / 2.
	 */
	private static final int MAP_BORDER = 10;
	/**
	 * Tab ids for updateMap; drawRect draws the tree for the map tab, the path strip for the
	 * detail tab, and nothing for any other value.
	 */
	private static final int NEWTORK_MAP_TAB = 0;
	private static final int PATH_DETAIL_TAB = 1;
	private static final int SWEEP_DATA_TAB = 2;
	/**
	 * Smallest side for fault icons on the network map; half the node size is used when it is
	 * larger, so a node of 70 gives 35 but a node of 40 gives 30.
	 */
	private static final int MIN_FAULT_IMG_SIZE = 30;
	/**
	 * Unit suffix for displayed lengths; coax lengths are divided by 12 before being shown, e.g.
	 * 120 becomes 10.0 ft.
	 */
	private static final String FEET_UNIT_STRING = "ft";
	public static final int LIMIT_CHECK_FAILURE_MESSAGE_TYPE = 1001;
	public static final int SECTION_INFO_MESSAGE_TYPE = 1002;
	/**
	 * Map data fetched from the model on each updateMap; the layout math reads mapDepth and
	 * totalUnitsHigh, drawRect reads rootNode, and displaySectionInfoForElement reads
	 * numProbesInMap.
	 */
	DataMapSmartIDStatusMap mapResults = null;
	/**
	 * Grid cell size for the network map, recomputed on every updateMap; drawMapNode multiplies
	 * the tree level by the width and node.ypos by the height to place devices.
	 */
	private int nodeSectionHeight = 0;
	private int nodeSectionWidth = 0;
	/**
	 * Side of the square device box, clamped to MIN/MAX_NODE_SIZE; nodeDelta is half of it and
	 * marks where cables stop at a device's edge.
	 */
	private int nodeSize = 0;
	private int nodeDelta = 0;
	private int splitterXDelta = 0;
	/**
	 * Selected section of the detail strip, counting devices and path elements in path order from
	 * 0; drawDetailView resets it to 0 when it is out of range and moves it past cable elements.
	 */
	private int detailSectIndex = 0;
	/**
	 * Pixel coordinates of tree level 0 and ypos 0 on the network map, set by updateMap and read
	 * by drawMapNode.
	 */
	private float xStart = 0;
	private int yStart = 0;
	/**
	 * Height of the text panel above the detail strip, set by drawDetailView; highlightSection
	 * also reads it to shade that panel, so it must be set before any highlight is drawn.
	 */
	float infoSectionHeight = 0;
	/**
	 * Bounds built from the container's screen position and the requested size; only its width and
	 * height feed the layout, since every drawing coordinate starts at zero.
	 */
	RectF frame;
	/**
	 * Total coax length of the selected path in inches, summed over the non-hinge nodes in
	 * drawDetailView and shown in the panel as Path Length.
	 */
	long selectedPathCoaxLength = 0;
	private SCHSmartIDsModel mSmarIdModel = null;
	private Context mContext = null;
	/**
	 * Canvas from the latest updateMap call; every drawing method writes to it, so the public
	 * drawing methods need updateMap to have run first.
	 */
	Canvas mCanvas = null;
	/**
	 * Labels of the requested source and destination SmartIDs, -1 until updateMap sets them;
	 * getSrc and getDest return null for negative values.
	 */
	int mSrcLabel = -1;
	int mDestLabel = -1;
	private RelativeLayout mViewContainer;
	private int width = 0;
	private int height = 0;
	/**
	 * Hit-test records for the last draw; the list is null at first and after clearMapObject,
	 * until the next addMapObjectWithRect, so callers of getMapObject must handle null.
	 */
	Vector<SCHSmartIDsMapObject> mClickableMapObjects = null;
	private int highLightSection;

	public static final String INFOLOWBATTERYLABEL = "infolowbatterylabel";
	public static final String INFOLABEL1 = "infolabel1";

	public static final String INFOTITLELABEL = "infotitlelabel";

	public static final String INFOVALUELABEL2 = "infovaluelabel2";

	public static final String INFOLABEL3 = "infolabel3";

	public static final String INFOVALUELABEL3 = "infovaluelabel3";

	public static final String INFOVALUELABEL1 = "infovaluelabel1";

	public static final String INFOINCFIRMWARELABEL = "infoincfirmwarelabel";

	public static final String INFO_TEXT_VIEW1_KEY = "info_text_view1_key";

	public static final String INFO_SMARTID_SRC1LABEL_KEY = "info_smartid_src1label_key";

	public static final String INFO_SMARTID_DEST1LABEL_KEY = "info_smartid_dest1label_key";

	public static final String INFO_SMARTID_SRC2LABEL_KEY = "info_smartid_src2label_key";

	public static final String INFO_SMARTID_DEST2LABEL_KEY = "info_smartid_dest2label_key";

	public static final String INFO_TEXTVIEW2_KEY = "info_textview2_key";

	/**
	 * Keeps the context for resources and orientation checks, and seeds the selected detail
	 * section with the given index.
	 */
	public SCHSmartIDsMapView(Context contxt, int highLightSection) {
		mContext = contxt;
		this.highLightSection = highLightSection;
		detailSectIndex = highLightSection;
	}

	// show map details
	public void updateMap(Canvas canvas, int srcLabel, int destLabel,
			int tabSelection, int width, int height,
			RelativeLayout viewContainer, int highLightSection) {
		// Caches the size, container, canvas and labels, derives the map grid, then hands off to
		// drawRect. Any failed precondition logs and returns before drawRect clears the clickable
		// list, so the previous list survives.
		JdsuLog.i("Map View", "Starting, update map.....");
		JdsuLog.i("Map View", "Requested labels, Source : " + srcLabel
				+ " Dest : " + destLabel);
		this.height = height;
		this.width = width;
		mViewContainer = viewContainer;
		int[] location = new int[2];
		viewContainer.getLocationOnScreen(location);
		float left = location[0];
		float top = location[1];
		float right = left + width;
		float bottom = top + height;
		frame = new RectF(left, top, right, bottom);
		mCanvas = canvas;
		mSrcLabel = srcLabel;
		mDestLabel = destLabel;
		// Drawing needs a canvas and non-negative labels; the model and its data map must also
		// exist, and each missing piece ends the call after a log entry.
		if (mCanvas != null && mSrcLabel >= 0 && mDestLabel >= 0) {
			mSmarIdModel = InternalSettings.getSmartIdModelObject();
			if (null == mSmarIdModel) {
				JdsuLog.e("Map View",
						"Operation failed, Smart Id model Object doesn't exist!");
				return;
			}
			// getting map results from the model
			mapResults = mSmarIdModel.getDataMap();
			if (null == mapResults) {
				JdsuLog.e("Map View", "Operation failed, Map data not found!");
				return;
			}
			// Splits the usable width evenly across mapDepth + 1 columns and the usable height
			// across totalUnitsHigh rows. Example: an 800 x 600 frame with mapDepth 3 and 5 units
			// high gives columns of (800 - 20) / 4 = 195 and rows of (600 - 35 - 20) / 5 = 109.
			nodeSectionWidth = (int) ((frame.width() - (MAP_BORDER * 2)) / (mapResults.mapDepth + 1));
			// With no units high, the whole usable height becomes one row, which avoids dividing
			// by zero.
			if (mapResults.totalUnitsHigh > 0)
				nodeSectionHeight = (int) ((frame.height() - MV_SELECTOR_HEIGHT - (MAP_BORDER * 2)) / mapResults.totalUnitsHigh);
			else
				nodeSectionHeight = (int) (frame.height()
						- MV_SELECTOR_HEIGHT - (MAP_BORDER * 2));
			// Scale node width/height for best fit on the screen
			if (nodeSectionHeight < nodeSectionWidth)
				nodeSize = nodeSectionHeight;
			else
				nodeSize = nodeSectionWidth;
			// The node takes the smaller of the two cell sides and is then clamped; continuing the
			// example, min(109, 195) = 109 is cut to 70, so nodeDelta is 35.
			if (nodeSize > MAX_NODE_SIZE)
				nodeSize = MAX_NODE_SIZE;
			else if (nodeSize < MIN_NODE_SIZE)
				nodeSize = MIN_NODE_SIZE;
			nodeDelta = nodeSize / 2;
			splitterXDelta = nodeDelta / 2;
			// Widens each column by a share of half a column minus a node and a border, then
			// shifts the start left by that amount. Continuing: adjustWidth = 97 - 70 - 10 = 17,
			// the column grows by 2 * 17 / 4 = 8.5 to 203 after the int cast, and xStart = 101 +
			// 10 - 17 = 94.
			float adjustWidth = nodeSectionWidth / 2 - nodeSize - MAP_BORDER;
			nodeSectionWidth += 2.0f * adjustWidth / (mapResults.mapDepth + 1);
			xStart = nodeSectionWidth / 2 + MAP_BORDER - adjustWidth;
			// The first row's center sits below the selector and the border: 54 + 10 + 35 = 99 in
			// the example.
			yStart = nodeSectionHeight / 2 + MAP_BORDER + MV_SELECTOR_HEIGHT;
			// going to draw
			drawRect(tabSelection);
		} else {
			JdsuLog.e("Map View",
					"Operation update map failed, invalid input!");
		}
	}

	// draw graphics on the canvas
	private void drawRect(int tabSelection) {
		// draw graphics on the canvas
		JdsuLog.i("Map View", "Drawing graphics for TAB : " + tabSelection);
		// clear the array containing clickable objects of the map
		clearMapObject();
		// Orientation is only logged here; drawDetailView checks it again to shorten the strip in
		// landscape.
		boolean isLandscape = GuiUtils.isLandscape(mContext);
		if (isLandscape ) {
			JdsuLog.i("Map View", "Running in landscape mode");
		} else {
			JdsuLog.i("Map View", "Running in portrait mode");
		}

		// drawing based on seleceted tab
		switch (tabSelection) {

		// Draws the whole tree from the root at level 0 with no alternate-side offset; the
		// clickable list was emptied above, so afterwards it holds only this draw's devices.
		case NEWTORK_MAP_TAB:
			drawMapNode(mapResults.rootNode, 0, false);
			break;

		case PATH_DETAIL_TAB:
			drawDetailView();
			break;

		
		default:
			break;
		}
	}

	// Function Used to draw Path Details View
	public void drawDetailView() {

		// Draws the path between the source and destination SmartIDs as a horizontal strip of
		// sections, with a text panel above. The path is walked twice. The first pass only
		// advances x and counts sections until it reaches detailSectIndex, where it draws the
		// highlight and fills the panel. The second pass starts again from the left, lays the
		// cable, then draws each device and element over the highlight and registers it as
		// clickable with its section index. A missing src, dest or map node, or an empty path,
		// ends the call without drawing.
		JdsuLog.i("Map View", "Initializing detail view, interpretation in progress....");

		DataMapSmartIDStatusSID src = getSrc();
		DataMapSmartIDStatusSID dest = getDest();

		if (null == src || null == dest) {
			return;
		}
		JdsuLog.i("Map View", "drawDetailView - src : " + (char) (src.label)
				+ " dest : " + (char) (dest.label));

		DataMapNodeInfo srcMapNode = mSmarIdModel
				.getMapNodeForLetter(src.label);
		DataMapNodeInfo destMapNode = mSmarIdModel
				.getMapNodeForLetter(dest.label);
		DataMapNodeInfo hingeNode = null;

		if (null == srcMapNode || null == destMapNode) {
			JdsuLog.e("Map View", "Srcmap/destmap is null");
			return;
		}

		// get Nodes for path
		Vector<DataMapNodeInfo> path = mSmarIdModel.nodePathFrom(srcMapNode,
				destMapNode, hingeNode);

		// The hinge is read from the model after nodePathFrom runs, because the local passed in is
		// still null; nodes equal to the hinge add neither element sections nor coax length below.
		hingeNode = mSmarIdModel.getHingeNode();

		if (null == path || path.size() <= 0) {
			JdsuLog.i("Map View", "drawDetailView - path has No nodes!");
			return;
		}

		selectedPathCoaxLength = 0;
		DataMapNodeInfo node;
		// The section count is one per path node plus one per path element of every non-hinge
		// node. Example: three nodes where the first two carry 2 and 1 elements give 3 + 3 = 6
		// sections.
		int sectCount = path.size();
		// Sweep through and count sections
		for (int i = 0; i < path.size(); i++) {
			node = path.get(i);
			if (node != hingeNode && node.pathElements != null) {
				sectCount += node.pathElements.size();
				selectedPathCoaxLength += node.coaxLength();
				JdsuLog.e("Map View", "Detail View, coax Length : "
						+ selectedPathCoaxLength);
			}
		}
		// There is one cable gap between each pair of adjacent nodes, and at least one, so the gap
		// width division below never divides by zero.
		int wireSectCount = path.size() - 1;
		if (wireSectCount < 1)
			wireSectCount = 1;
		// Ensure selected section is valid for this path, if not set to first
		// section
		if (detailSectIndex >= sectCount)
			detailSectIndex = 0;
		// The usable strip height is the frame minus the borders, the selector, the text panel and
		// a 5-pixel gap, with 50 more pixels taken in landscape.
		float availableY = (frame.height() - MAP_BORDER * 2 - MV_SELECTOR_HEIGHT);
		infoSectionHeight = MIN_DETAIL_INFO_VIEW_HEIGHT;
		float sectHeight = availableY - infoSectionHeight - 5.0f;
		boolean isLandscape = GuiUtils.isLandscape(mContext);
		if (isLandscape) {
			sectHeight = availableY - infoSectionHeight - 5.0f - 50.0f;
		}
		// Sections share the width evenly, floored at the minimum; a floored width can push the
		// last sections past the right edge.
		float sectWidth = (frame.width() - MAP_BORDER) / sectCount;
		if (sectWidth < MIN_DETAIL_SECTION_WIDTH) {
			sectWidth = MIN_DETAIL_SECTION_WIDTH;
			JdsuLog.i("Map View",
					"Problem... last probe may be drawn off the screen!");
		}
		// Recalculate cable section width assuming all other sections are fixed
		// width
		int wireSectWidth;
		int remainder;

		// Above the maximum, non-gap sections are fixed at 100 pixels and the leftover goes to the
		// cable gaps. Continuing the example with 800 usable pixels and 2 gaps: 800 - 4 * 100 =
		// 400, so each gap is 200 wide with a remainder of 0.
		if (sectWidth > MAX_DETAIL_SECTION_WIDTH) {
			sectWidth = MAX_DETAIL_SECTION_WIDTH;
			int unused = (int) ((frame.width() - MAP_BORDER) - ((sectCount - wireSectCount) * sectWidth));
			wireSectWidth = unused / wireSectCount;
			remainder = unused % wireSectCount;
		} else {
			// Otherwise each cable gap is as wide as any other section.
			wireSectWidth = (int) sectWidth;
			remainder = ((int) frame.width() - MAP_BORDER) % sectCount;
		}
		RectF rect;
		// Top site of section rect
		int i = 0;
		// Index of the last path node; no cable gap or elements follow it.
		int stopAt = path.size() - 1;
		int x = MAP_BORDER / 2;
		// The strip's top lies below the selector, the text panel and one border; ymid is the
		// vertical center used for icons and the cable.
		int y = (int) (MV_SELECTOR_HEIGHT + infoSectionHeight + MAP_BORDER);
		int ymid = (int) (y + sectHeight / 2.0f);
		int index = 0;
		// firstPass selects which pass the loop body runs. startSecondPass is set when the
		// selected section is found or the path ends, and it makes the next iteration restart at
		// node 0 in drawing mode.
		boolean firstPass = true;
		boolean startSecondPass = false;
		int detailIndex = 0;
		
		while (i < path.size()) {
			// Setup for the second pass: positions and indices are reset, then one cable is laid
			// under the whole strip first, so devices and icons drawn afterwards sit on top of it.
			if (startSecondPass) {
				startSecondPass = false;
				// Starting Second pass
				firstPass = false;
				i = 0;
				detailIndex = 0;
				x = MAP_BORDER / 2;
				int failures = 0;
				DataMapPyramidNode limitResultForPathID = mSmarIdModel
						.limitResultForPathID(src, dest);
				// The cable turns red when the model reports any limit failures for the forward
				// path from src to dest.
				if (limitResultForPathID != null)
					failures = limitResultForPathID.failures;
				boolean failure = false;
				if (failures > 0)
					failure = true;
				// Add cable from endpoint to endpoints
				int cableWidth = (int) ((wireSectWidth * wireSectCount) + (sectWidth * (sectCount
						- wireSectCount - 1)));
				// The cable starts at the center of the first section and spans every gap plus all
				// other sections but one, so it ends at the center of the last device.
				Point point = new Point((int) (MAP_BORDER / 2 + sectWidth / 2),
						ymid + 2);
				drawCableFrom(point, cableWidth, (float) (sectHeight / 10),
						failure);
				// continue skips the node handling, so the loop comes back with i reset to 0.
				continue;
			}

			node = path.get(i);
			// When the next node is deeper in the tree, the cable gap after this node takes its
			// elements and its length from that next node; otherwise it takes them from this node.
			DataMapNodeInfo attribNode = node;
			DataMapNodeInfo tempNode = null;

			if (i < path.size() - 1)
				tempNode = path.get(i + 1);
			if (tempNode != null && node.level < tempNode.level)
				attribNode = tempNode;

			// The first pass draws only the highlight. index counts sections and x advances
			// exactly as it will in the second pass, so the highlight lands where the selected
			// section will later be drawn.
			if (firstPass) {
				// Calculate width of all cable sections instead of drawing them
				if (index++ == detailSectIndex) {
					// Draw selected section
					RectF tempRect = CGRectMake(x, y, sectWidth, sectHeight);
					// The highlight and the panel text are drawn before the second pass, so the
					// section itself is painted over the highlight. The previous node is passed
					// for the distance text; the first node has none.
					highlightSection(tempRect);
					
					RectF tRect = CGRectMake(0, MAP_BORDER / 2, frame.width()
							- 1, infoSectionHeight);
					
					if (i > 0)
						displaySectionInfoForElement(null, path.get(i),
								attribNode, path.get(i - 1), tRect);
					
					else
						displaySectionInfoForElement(null, path.get(i),
								attribNode, null, tRect);
					// The selection was found: drawing mode restarts without incrementing i.
					startSecondPass = true;
					continue;
				}
			} else {
				// Draw section
				if (node instanceof SCHSmartIDMapProbeNode) {
					RectF tempRect = CGRectMake(x, y, sectWidth, sectHeight);
					drawDeviceLabeled(
							new StringBuilder().append((char) node.label)
									.toString(), tempRect, false);
					addMapObjectWithRect(tempRect, "", detailIndex);
				} else
				// Draw unattached section
				if (node instanceof SCHSmartIDMapUnattachedNode) {
					// Unattached nodes draw a square warning icon, one section wide, centered on
					// the strip's middle line.
					rect = CGRectMake(x, ymid - sectWidth / 2, sectWidth,
							sectWidth);
					drawImageNamed(R.drawable.yellow_exclam_button, rect);
					addMapObjectWithRect(rect, "", detailIndex);
				} else {
					// ***Splitter section
					boolean highlight = false;
					// Splitter types 0 and 2 use the highlighted splitter image, matching the
					// shadowed splitters on the network map.
					if (node.type == 0 || node.type == 2)
						highlight = true;
					rect = CGRectMake(x, y, sectWidth, sectHeight);
					drawSplitterWithOutputs(node.numOutputs, rect,
							highlight);
					addMapObjectWithRect(rect, "", detailIndex);
				}
			}
			// Increment drawing position for next section
			x += sectWidth;
			detailIndex++;
			// Draw cable section if we aren't at the last section
			if (i == stopAt) {
				if (firstPass) {
					startSecondPass = true;
					continue;
				}
				break;
			}

			// Records where this gap's text starts and how wide it grows, so the distance label
			// can span cables and icons together.
			float cableTextX = x;
			float cableTextWidth = 0;
			int cnt = 0;
			if (attribNode.pathElements != null)
				cnt = attribNode.pathElements.size();
			// Add half the cable section to differentiate from splitter
			x += wireSectWidth / 2;

			DataMapNodeInfoPathElements element;
			// Walks the gap's elements; cable elements (type 0) take no width of their own, while
			// each other element takes one section width.
			for (int j = 0; j < cnt; j++) {
				element = attribNode.pathElements.get(j);

				// Section width calculation / skip detailed cable, its already
				// calculated before in this method
				if (firstPass) {
					
					// A cable element can't be selected, so both indices move on and the loop
					// keeps scanning; a cable at the end of a gap passes the selection on to the
					// next node.
					if (index++ == detailSectIndex) {
						
						// A cable section can't be selected, move on to the next one
						if (element.elementType == 0) {
							detailSectIndex++;
							detailIndex++;
							continue;
						}
						// Draw selected section
						RectF tempRect = CGRectMake(x, y, sectWidth,
								sectHeight);
						highlightSection(tempRect);
						RectF tRect = CGRectMake(0, MAP_BORDER / 2,
								frame.width() - 1, infoSectionHeight);
						if (i > 0)
							displaySectionInfoForElement(
									element, path.get(i), attribNode,
									path.get(i - 1), tRect);
						else
							displaySectionInfoForElement(
									element, path.get(i), attribNode, null,
									tRect);
						startSecondPass = true;
						break;
					}
					// Increment drawing position for next section draw
					if (element.elementType == 0)
						// Increment detail index
						detailIndex++;
					else {
						// Non-cable elements advance x by one section in the first pass, matching
						// the icon each one gets in the second pass.
						x += sectWidth;
						// Increment detail index
						detailIndex++;
					}

				}
				// Draw section
				else {
					// Cables only widen the label span by one gap width; x moves by half a gap
					// before the loop and half a gap after it instead.
					if (element.elementType == 0) {
						// Count cables and add their text to section below
						cableTextWidth += wireSectWidth;
					} else if (element.elementType == 1) {
						// Draw fault icon
						RectF tempRect = CGRectMake(x, ymid - sectWidth / 2,
								sectWidth, sectWidth);
						drawImageNamed(R.drawable.smartid_reflection, tempRect);
						addMapObjectWithRect(tempRect, "", detailIndex);
						x += sectWidth;
						// Add cable text width to cable section below
						cableTextWidth += sectWidth;
					} else if (element.elementType == 2) {
						// Draw filter icon
						RectF tempRect = CGRectMake(x, ymid - sectWidth / 2,
								sectWidth, sectWidth);
						addMapObjectWithRect(tempRect, "", detailIndex);
						JdsuLog.e("Map View", "Element Type : " + element.type);
						// The filter icon depends on the subtype: 1, 3 and 4 draw low-pass, 2 and
						// 5 draw high-pass, and any other value draws band-pass.
						switch (element.type) {
						case 1:
						case 3:
						case 4:
							drawImageNamed(R.drawable.smartid_lowpass, tempRect);
							break;
						case 2:
						case 5:
							drawImageNamed(R.drawable.smartid_highpass,
									tempRect);
							break;
						default:
							drawImageNamed(R.drawable.smartid_bandpass,
									tempRect);
							break;
						}
						x += sectWidth;
						// Add cable text width to cable section below
						cableTextWidth += sectWidth;
					} else if (element.elementType == 3) {
						// Draw amplifier icon
						RectF tempRect = CGRectMake(x, ymid - sectWidth / 2,
								sectWidth, sectWidth);
						addMapObjectWithRect(tempRect, "", detailIndex);
						// Amplifier subtypes 2 and 4 draw the two-way icon; every other value
						// draws the one-way icon.
						switch (element.type) {
						case 1:
						case 3:
							drawImageNamed(R.drawable.smartid_amp, tempRect);
							break;
						case 2:
						case 4:
							drawImageNamed(R.drawable.smartid_bidir_amp,
									tempRect);
							break;
						default:
							drawImageNamed(R.drawable.smartid_amp, tempRect);
							break;
						}
						// Increment drawing position
						x += sectWidth;
						// Add cable text width to cable section below
						cableTextWidth += sectWidth;
					} else {
						// Any other element type takes a section width but draws nothing.
						x += sectWidth;
						cableTextWidth += sectWidth;
					}
					// Increment detail index
					detailIndex++;

				}
			}
			// Add half the cable section to differentiate from splitter
			x += wireSectWidth / 2;
			// After a break for a selected element, i is left alone so the restart is not
			// disturbed. Otherwise the second pass writes the gap's length in feet beneath it, and
			// both passes move on to the next node.
			if (!startSecondPass) {
				if (!firstPass) {
					// Draw distance text below cable section
					RectF distRect = CGRectMake(
							(float) (cableTextX), (y + sectHeight - 8),
							cableTextWidth, 16);
					// coax length is in inches
					drawDistance(
							(float) (attribNode.coaxLength() / 12.0),
							distRect, true);
				}
				i++;
			}

		}

	}

	// get the destination node information
	private DataMapSmartIDStatusSID getDest() {
		// Returns null for a negative label; otherwise returns whatever the model holds for it,
		// which may also be null.
		DataMapSmartIDStatusSID smartIdStatusSID = null;
		if (mDestLabel < 0)
			return smartIdStatusSID;
		smartIdStatusSID = mSmarIdModel.smartIDWithLabel(mDestLabel);
		return smartIdStatusSID;
	}

	// get the source node information
	private DataMapSmartIDStatusSID getSrc() {
		// SmartID label
		DataMapSmartIDStatusSID smartIdStatusSID = null;
		// Same lookup as getDest, for the source label.
		if (mSrcLabel < 0)
			return smartIdStatusSID;
		smartIdStatusSID = mSmarIdModel.smartIDWithLabel(mSrcLabel);
		return smartIdStatusSID;
	}

	// function drawing network map on the canvas
	private void drawMapNode(DataMapNodeInfo node, int level, boolean alt) {

		// Recursively draws one node and its subtree, taking the column from the level and the row
		// from node.ypos. Non-splitters recurse into their children first, then draw their own
		// trunk line, fault icon and device box. Splitters draw a vertical bar with input and
		// output stubs, then a cable, distance and fault icon for each child, and recurse into
		// that child. Depth stops after level 8.
		JdsuLog.i("Map View", "Drawing network map, level : " + level
				+ " Alt : " + alt);
		// Paint used to draw cables
		Paint paintLine = new Paint();
		// A level above 8, a null node or missing map data ends this branch with only a log entry.
		if (level > 8 || null == node || null == mapResults) {
			JdsuLog.w("Map View", "Drawing network map failed, check input");
			return;
		}

		// x1 is the start of this level's column and x2 the start of the next; e.g. with xStart 94
		// and a column width of 203, level 1 spans 297 to 500.
		float x1 = (float) (xStart + (nodeSectionWidth * level));
		float x2 = (x1 + nodeSectionWidth);
		float y = (float) (yStart + (node.ypos * nodeSectionHeight));
		// Small image for close up section
		float faultImgSize = nodeSize / 2;
		// Ensure the fault image is not too detailed/blurry to see
		if (faultImgSize < MIN_FAULT_IMG_SIZE)
			faultImgSize = MIN_FAULT_IMG_SIZE;
		// Cable and splitter parts scale with the node size; for 70 the cable is 7 wide,
		// connectors are 28, the splitter bar is about 46.7 and the shadow margin is 8.
		float cableWidth = (float) (nodeSize / 10);
		float splConn = cableWidth * 4;
		float splWidth = (float) (nodeSize / 1.5);
		float splHl = nodeSize / 8;
		DataMapNodeInfo cnode;

		// Draw point-to-point nodes
		if (!(node instanceof SCHSmartIDMapSplitterNode)) {

			JdsuLog.i("Map View", "Processing node.....");
			// Children are drawn before this node, so this node's box paints over any lines that
			// reach it.
			for (cnode = node.firstChild(); cnode != null; cnode = cnode
					.nextSibling()) {
				JdsuLog.e("Map View", "Initiating recursive call with Level : "
						+ (level + 1));
				drawMapNode(cnode, level + 1, false);
				JdsuLog.e("Map View", "Level done, getting next sibling....");
			}

			// Calculate X & Y axis to draw split line of cables
			if (level == 0 && node.firstChild() != null)
				y = yStart + (node.firstChild().ypos * nodeSectionHeight);
			else
				y = (float) (yStart + (node.ypos * nodeSectionHeight));

			// Red marks a node with limit or crossover failures and white a clean one; this paint
			// is used only for the root's trunk line.
			if (node.limitCheckFailures > 0
					|| node.limitCheckCrossoverFailures > 0) {
				paintLine.setColor(Color.RED);
			} else
				paintLine.setColor(Color.WHITE);

			paintLine.setStrokeWidth(cableWidth);
			paintLine.setStyle(Style.STROKE);

			// Add distance if this is the root node
			if (level == 0) {
				// Only the root draws its own trunk line, aligned to its first child's row so the
				// line is horizontal.
				cnode = node.firstChild();
				Path path = new Path();
				path.moveTo((float) (x1 + nodeDelta), y);

				// Join first node to second node with line
				if (cnode != null && cnode.nodeType == PROBE_NODE) {
					// A probe as first child lets the line run to the edge of that probe's box;
					// otherwise the line stops short of the splitter bar and its input connector.
					path.lineTo((float) (x2 - nodeDelta), y);
					// draw line between cables
					mCanvas.drawPath(path, paintLine);
					RectF distRect = CGRectMake((x1 + nodeDelta),
							(15.0f + y), (float) ((x2) - (x1) - nodeSize), 16);
					// dealing root node distance
					drawDistance(
							(float) (cnode.coaxLength() / 12.0),
							distRect, false);
				} else {
					// Ensure line doesn't go through image
					path.lineTo((float) (x2 - splWidth - splConn), y);

					mCanvas.drawPath(path, paintLine);
					if (cnode != null) {
						RectF distRect = CGRectMake((x1 + nodeDelta),
								(15.0f + y), ((x2 - splWidth - splConn)
										- (x1 + nodeDelta)), 16);
						drawDistance(
								(float) (cnode.coaxLength() / 12.0),
								distRect, false);
					}
				}
				Paint paintBitmap = new Paint();
				paintBitmap.setAntiAlias(true);

				if (cnode != null) {
					// A total count of 1 draws a plain warning icon centered in the root's column
					// on the trunk line; a count above 1 draws the plus variant.
					if (cnode.totalCount == 1) {
						RectF dstRectForRender = CGRectMake(
								(float) (x1 + (nodeSectionWidth / 2) - (faultImgSize / 2)),
								(float) (y - (faultImgSize / 2)),
								faultImgSize, faultImgSize);
						// Draw yellow exclamation point for faults
						mCanvas.drawBitmap(BitmapFactory.decodeResource(mContext
								.getResources(), R.drawable.yellow_exclam_button),
								null, dstRectForRender, paintBitmap);
					}

					else if (cnode.totalCount > 1) {
						RectF dstRectForRender = CGRectMake(
								(float) (x1 + (nodeSectionWidth / 2) - (faultImgSize / 2)),
								(float) (y - (faultImgSize / 2)),
								faultImgSize, faultImgSize);
						// Draw yellow exclamation point with plus symbol
						// indicating
						// more faults were found than can fit in the area near
						// the device
						mCanvas.drawBitmap(BitmapFactory.decodeResource(mContext
								.getResources(),
								R.drawable.yellow_exclam_button_plus), null,
								dstRectForRender, paintBitmap);
					}
				}
				paintLine.setStrokeWidth(cableWidth);

			} else if (level < (int) mapResults.mapDepth)
				x1 -= nodeSize; // Increase space between devices
			// Adjust starting x1 position for alternating side devices
			if (alt) {
				// Non-root devices at a level below mapDepth sit one node width left of their
				// column. Alternates on maps more than 9 units high move one more width left,
				// matching the shorter cable their parent splitter draws for them.
				if (mapResults.totalUnitsHigh > 9)
					x1 -= nodeSize;
			}
			// Probes show their letter label, and any other non-splitter shows "!". The box is
			// centered on x1 and the row, and is registered as clickable with detail index 0.
			String label = "!";
			if (node instanceof SCHSmartIDMapProbeNode) {
				label = new StringBuilder().append((char) node.label)
						.toString();
			}

			// Draw probe or splitter a little smaller
			RectF deviceRect = CGRectMake(x1 - nodeSize / 2, y - nodeSize / 2,
					nodeSize, nodeSize);

			// Draw device

			drawDeviceLabeled(label, deviceRect, true);
			// Add to clickable objects
			addMapObjectWithRect(deviceRect, label, 0);

		} else { // Draw splitter and cables
			// The splitter bar spans the node's height in rows plus one connector, is centered on
			// its ypos, and sits just left of this level's column start.
			Paint paintProbeSplitter = new Paint();
			// Draw vertical splitter line
			float ymin = (float) (yStart + ((node.ypos - node.height / 2) * nodeSectionHeight) - splConn / 2);
			float splHeight = (node.height * nodeSectionHeight) + splConn;
			float splX = x1 - splWidth;

			// Draw shadow for highlighted splitter types
			if (node.type == 0 || node.type == 2) {
				// First shadow behind split line
				paintProbeSplitter.setColor(Color.GRAY);
				// Types 0 and 2 get a gray shadow margin around the bar, the input connector and
				// each output connector, drawn first so the light gray parts cover it.
				mCanvas.drawRect(CGRectMake(splX - splHl, ymin - splHl, splWidth
						+ (splHl * 2), splHeight + (splHl * 2)),
						paintProbeSplitter);
				// Second shadow behind input node
				mCanvas.drawRect(CGRectMake(
						(splX - splConn - splHl),
						(y - splConn / 2 - splHl),
						splConn + (splHl * 2) - cableWidth / 2, splConn
								+ (splHl * 2)), paintProbeSplitter);
				// Second shadow behind outputs
				for (cnode = node.firstChild(); cnode != null; cnode = cnode
						.nextSibling()) {
					y = yStart + (cnode.ypos * nodeSectionHeight);
					mCanvas.drawRect(
							CGRectMake((x1 - splHl), (y - splConn / 2 - splHl),
									splConn + (splHl * 2), splConn + (splHl * 2)),
							paintProbeSplitter);
				}
			}
			// Draw vertical splitter
			paintProbeSplitter.setColor(Color.LTGRAY);

			// Draws the light gray bar, then the input stub to its left at the node's own row.
			mCanvas.drawRect(CGRectMake(splX, ymin, splWidth, splHeight),
					paintProbeSplitter);
			// Draw horizontal line going to input
			y = yStart + (node.ypos * nodeSectionHeight);
			mCanvas.drawRect(CGRectMake((splX - splConn), (y - splConn / 2),
					1+ splConn, splConn), paintProbeSplitter);
			// Sweep through children and draw node, connectors and distance
			int i = 0;
			// i toggles for each leaf child and marks every second one as an alternate, which gets
			// a shorter cable and a device shifted left on tall maps.
			for (cnode = node.firstChild(); cnode != null; cnode = cnode
					.nextSibling()) {

				// Calculate X & Y axis to draw split line of cables
				y = (float) (yStart + (cnode.ypos * nodeSectionHeight));

				// Draw split connector
				paintProbeSplitter.setColor(Color.LTGRAY);
				mCanvas.drawRect(CGRectMake(x1, y - splConn / 2, splConn,
						splConn), paintProbeSplitter);
				// Set canvas color according to value
				if (cnode.limitCheckFailures > 0) {
					// Only the child's own limit failures turn its cable red; crossover failures
					// are not checked here.
					paintProbeSplitter.setColor(Color.RED);

					paintProbeSplitter.setStrokeWidth(cableWidth);

				} else {
					paintProbeSplitter.setColor(Color.WHITE);
					paintProbeSplitter.setStrokeWidth(cableWidth);
				}
				paintProbeSplitter.setStyle(Style.FILL);

				int mid;
				Path path = new Path();
				// A child with its own children gets a cable that stops before where the next
				// column's splitter bar sits, always labeled with its distance.
				if (cnode.firstChild() != null) {
					// Draw split line to next splitter
					mid = (int) ((x1 + x2 - splWidth) / 2);

					paintProbeSplitter.setStyle(Style.STROKE);

					path.moveTo(x1 + splConn, y);
					path.lineTo(x2 - splWidth - splConn, y);
					mCanvas.drawPath(path, paintProbeSplitter);

					RectF distRect = CGRectMake((x1 + splConn),
							(15.0f + y), ((x2 - splWidth - splConn) - (x1
									+ splConn)), 16);
					paintProbeSplitter.setStyle(Style.FILL);
					drawDistance(
							(float) (cnode.coaxLength() / 12.0),
							distRect, false);
				} else {
					// Draw split line to next device
					float indent = 0;
					// Leaf devices above the second-deepest level are indented one node width,
					// matching the x1 shift applied when the child draws its box.
					if (level < (int) (mapResults.mapDepth - 1))
						indent = nodeSize;

					path.moveTo(x1 + splConn, y);

					// On maps more than 9 units high, leaf cables get no distance label and every
					// second one is one node shorter; with 9 or fewer units, every leaf cable is
					// labeled.
					if (i != 0 && mapResults.totalUnitsHigh > 9) {
						paintProbeSplitter.setStyle(Style.STROKE);

						path.lineTo(x2 - nodeDelta - nodeSize - (indent), y);
						mid = (int) ((x1 + splConn + x2 - nodeDelta
								- nodeSize - (indent)) / 2);
						mCanvas.drawPath(path, paintProbeSplitter);
						paintProbeSplitter.setStyle(Style.FILL);

					}

					else {
						paintProbeSplitter.setStyle(Style.STROKE);

						path.lineTo(x2 - nodeDelta - (indent), y);
						mid = (int) ((x1 + splConn + x2 - nodeDelta - (indent)) / 2);

						mCanvas.drawPath(path, paintProbeSplitter);
						paintProbeSplitter.setStyle(Style.FILL);

						if (mapResults.totalUnitsHigh <= 9) {
							// distance text rectangle for second lower line
							RectF distRect = CGRectMake((x1 + splConn),
									(15.0f + y),
									((x2 - nodeDelta - (indent)) - (x1 + splConn)),
									16);

							// print distance along split line to device
							drawDistance(
									(float) (cnode.coaxLength() / 12.0),
									distRect, false);
						}
					}
					// Alternate side for long split/merge lines
					if (i != 0)
						i = 0;
					else
						i = 1;
				}

				// mid, the cable's midpoint, places the fault icon. The child then recurses with
				// alt true when i is 0 after the toggle, which for a leaf means it drew the
				// shorter cable.
				if (cnode.totalCount == 1) {
					RectF dstRectForRender = CGRectMake((float) (mid - (faultImgSize / 2)),
							(float) (y - (faultImgSize / 2)), faultImgSize,
							faultImgSize);
					// Draw yellow exclamation point for faults
					mCanvas.drawBitmap(BitmapFactory.decodeResource(mContext
							.getResources(), R.drawable.yellow_exclam_button),
							null, dstRectForRender, null);

				}

				// Draw exclamation point with + sign if too many faults to
				// detail
				else if (cnode.totalCount > 1) {
					RectF dstRectForRender = CGRectMake((float) (mid - (faultImgSize / 2)),
							(float) (y - (faultImgSize / 2)), faultImgSize,
							faultImgSize);

					mCanvas.drawBitmap(BitmapFactory.decodeResource(mContext
							.getResources(),
							R.drawable.yellow_exclam_button_plus), null,
							dstRectForRender, null);
				}
				// Recurse depth drawing
				drawMapNode(cnode, level + 1, i == 0);
			}
		}
	}

	// function used to draw device distance
	private void drawDistance(float distInFeet, RectF rect, boolean withArrow) {

		// Writes a length in feet inside rect. With withArrow, used under detail-strip cables, a
		// light gray double-pointed shape backs black text when the inset width exceeds 100, i.e.
		// when rect is wider than 120; narrower rects get plain gray text. Without withArrow, the
		// gray text sits on the rect's bottom edge.
		JdsuLog.i("Map View", "Drawing distance : " + distInFeet);

		float x = rect.left;
		float y = (float) rect.top;
		float w = rect.width();
		float h = rect.height();
		// The inset rect is MAP_BORDER in from each side and nudged up by 15% of the height; only
		// its width is used, to pick the arrow style.
		RectF distRect = CGRectMake(MAP_BORDER + x, (float) (y - h * 0.15),
				w - (MAP_BORDER * 2), h);
		Paint paintText = new Paint();

		paintText.setTextSize(h);
		// Formats with the " 0.0" pattern and appends the feet unit.
		String distText = GeneralUtilityMethods.formattedStringNF(distInFeet,
				" 0.0")
				+ " " + FEET_UNIT_STRING;
		if (withArrow) {
			if (distRect.width() > 100) {
				
				
				Paint paintShapesN = new Paint();
				paintShapesN.setDither(true);
				paintShapesN.setColor(Color.LTGRAY);
				paintShapesN.setStyle(Style.FILL);

				Path path = new Path();
				// The six points form a hexagon with pointed ends 20 pixels deep, which the fill
				// closes.
				path.moveTo(x, (float) (h / 2.0) + y);
				path.lineTo(MAP_BORDER * 2 + x, y);
				path.lineTo(x + w - MAP_BORDER * 2, y);
				path.lineTo(x + w, (float) (h / 2.0) + y);
				path.lineTo(x + w - MAP_BORDER * 2, y + h);
				path.lineTo(MAP_BORDER * 2 + x, y + h);

				mCanvas.drawPath(path, paintShapesN);
				JdsuLog.i("in path:Paint Data", paintShapesN.getColor() + "");
				paintText.setColor(Color.BLACK);
			} else

				paintText.setColor(mContext.getResources().getColor(R.color.lite_gray));
			paintText.setTextAlign(Paint.Align.RIGHT);
			paintText.setStyle(Style.FILL);
			paintText.setAntiAlias(true);
			
			// breakText counts how many characters fit in the rect width, and start picks the
			// middle slice, so a text that is too long keeps its center characters. The text is
			// right-aligned 15 pixels right of the center, with its baseline 6 pixels below it.
			int numOfChars = paintText.breakText(distText, true,
					(int) rect.width(), null);

			int start = (distText.length() - numOfChars) / 2;
			mCanvas.drawText(distText, start, start + numOfChars, rect.centerX() + (float)(1.5 * MAP_BORDER), rect.centerY() + 6.0f , paintText);
			JdsuLog.i("Paint Data", paintText.toString());

		} else {
			paintText.setTextAlign(Paint.Align.RIGHT);
			int width = (int) rect.width();
			int numOfChars = paintText.breakText(distText, true, width, null);
			int start = (distText.length() - numOfChars) / 2;
			paintText.setAntiAlias(true);
			paintText.setColor(mContext.getResources().getColor(R.color.lite_gray));
			// Right-aligned at the center plus a sixth of the width plus 3% of the view width,
			// with the baseline on the rect bottom.
			mCanvas.drawText(distText, start, start + numOfChars,
					(float) (rect.centerX() + rect.width() / 6 + (this.width * 0.03)),
					(float) (rect.bottom), paintText);
		}
	}

	/**
	 * Builds a RectF from an origin and a size rather than from edges, e.g. (10, 20, 30, 16) gives
	 * left 10, top 20, right 40, bottom 36.
	 */
	private RectF CGRectMake(float x, float y, float width, float height) {

		return new RectF(x, y, x+width, y+height);
	}

	// Draws a device image or just its label, framing source and destination
	// nodes when only the label is drawn
	public void drawDeviceLabeled(String label, RectF imgRect,
			boolean showLabel) {

		// Draws one device in imgRect, either as its letter label alone or as the equipment image
		// with the letter on a white box. The label alone is used when the model has no SmartID
		// for it, when the SmartID has equipment 0 and showLabel is set, or when the rect is
		// narrower than 39.
		JdsuLog.i("Map View", "Drawing device label : " + label);
		Paint paintText = new Paint();
		Paint paintBoxStroke = new Paint();
		boolean isPathNode = false;
		boolean drawLabelOnly = false;
		DataMapSmartIDStatusSID sid = mSmarIdModel
				.smartIDWithLabelString(label);
		// The source and destination devices of the selected path get a golden frame and golden
		// text when drawn as a label only.
		if (sid != null
				&& (sid.label == mSrcLabel || sid.label == mDestLabel))
			isPathNode = true;

		if (sid == null) {
			drawLabelOnly = true;
		} else if ((sid.equipment == 0)
				&& showLabel) {
			drawLabelOnly = true;
		} else if (imgRect.width() < 39)
			drawLabelOnly = true;

		if (drawLabelOnly) {
			if (label == null) {
				// Don't draw label
			} else {
				if (isPathNode) {
					
					paintBoxStroke
							.setColor(mContext.getResources().getColor(R.color.golden));
					paintBoxStroke.setStrokeWidth(1.0f);
					paintBoxStroke.setStyle(Style.STROKE);
					paintText.setColor(mContext.getResources().getColor(R.color.golden));
					mCanvas.drawRect(imgRect, paintBoxStroke);
					JdsuLog.i("Paint Data", paintBoxStroke.toString());
				} else
					paintText.setColor(Color.WHITE);
				// The font size is the rect height less 4, at least 18; the text is centered, with
				// its baseline one sixth of the width above the bottom.
				float fontSize = (float) (imgRect.height() - 4.0);
				if (fontSize < 18)
					fontSize = 18;
				paintText.setTextSize(fontSize);
				paintText.setStyle(Style.FILL);
				Typeface pintTypeface;
				pintTypeface = Typeface.create("Helvetica", Typeface.BOLD);
				paintText.setTypeface(pintTypeface);

				paintText.setAntiAlias(true);

				paintText.setTextAlign(Paint.Align.CENTER);
				int width = (int) imgRect.width();
				int numOfChars = paintText
						.breakText(label, true, width, null);
				int start = (label.length() - numOfChars) / 2;
				paintText.setAntiAlias(true);

				mCanvas.drawText(label, start, start + numOfChars,
						imgRect.centerX(), (float) ((imgRect.bottom) - imgRect.width()/6), paintText);
			}
		} else if (sid == null) {
			JdsuLog.e("Map View",
					"Drawing device label failed, SID doesn't exist for the given label, "
							+ label);
			return;
		} else {
			// Draw the equipment image
			int img;
			// Equipment 1 to 4 indexes the icon table; any other value uses the default receiver
			// image.
			if (sid.equipment > 0 && sid.equipment < 5)
				img = SmartIdConstants.listOfEquipmentIcons[sid.equipment];
			else
				// Use the receiver symbol as the default for unknown equipment
				img = R.drawable.smartid_300_600;

			// Calculating Optimized image size for all screen resolutions using
			// image dimensions(300X600)
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					img);

			// optimize image , we need to do image little big to fit in to the
			// rectangle
			int newWidth;
			// The target size is the bitmap size capped by the rect in each axis, so images are
			// never enlarged at this step.
			if (imgRect.width() < bitmap.getWidth())
				newWidth = (int) imgRect.width();
			else
				newWidth = bitmap.getWidth();
			int newHeight;
			if (imgRect.height() < bitmap.getHeight())
				newHeight = (int) imgRect.height();
			else
				newHeight = bitmap.getHeight();

			// Tall targets are flattened. When the height exceeds the width by 91 to 139 pixels it
			// loses 35%; by 140 or more it loses 45%, and widths under 50 gain 5. Example: a 60 x
			// 200 target differs by 140, so the height becomes 200 - 90 = 110.
			int hdx = newHeight - newWidth;
			if (hdx > 90) {
				if (hdx < 140) {
					double x= newHeight * 0.35;
					newHeight -= x;
				} else {
					double x= newHeight * 0.45;
					newHeight -= x;
					if (newWidth < 50)
						newWidth += 5;
				}
			}

			// loading bitmap as per our requrement
			bitmap = CompressBitmap.decodeBitmapResource(mContext.getResources(),
					img, newWidth, newHeight, false);
			// get the to-be top-left corner position
			float x = imgRect.left + (imgRect.width() - bitmap.getWidth()) / 2;
			// The rescaled bitmap is centered in the rect using its actual decoded size.
			float y = imgRect.top + (imgRect.height() - bitmap.getHeight()) / 2;
			mCanvas.drawBitmap(bitmap, x, y, null);

			// Nonzero equipment codes up to 4 put the letter on a white square a third of the
			// bitmap width, just below the image. The square moves up by however much the image
			// and square together exceed the rect height.
			if (sid.equipment != 0
					&& sid.equipment <= 4) {
				
				JdsuLog.i("in path 2:Paint Data",
						"letter label below equipment image:");
				float labelSize = bitmap.getWidth() / 3;
				float labelY = y + bitmap.getHeight();
				if (imgRect.height() < bitmap.getHeight() + labelSize)
					labelY -= bitmap.getHeight() + labelSize
							- imgRect.height();
				RectF labelRect = CGRectMake((bitmap.getWidth() / 2 + x)
										- labelSize / 2, labelY, labelSize, labelSize);

				Paint paintBoxFill = new Paint();
				paintBoxFill.setColor(Color.WHITE);
				paintBoxFill.setStyle(Style.FILL);
				mCanvas.drawRect(labelRect, paintBoxFill);

				Paint paintLabel_2;
				paintLabel_2 = new Paint();

				paintLabel_2.setTextSize(labelSize - 2);
				paintLabel_2.setStyle(Style.FILL);
				paintLabel_2.setColor(Color.BLACK);

				Typeface pintTypeface = Typeface.create("Helvetica",Typeface.BOLD);
				paintLabel_2.setTypeface(pintTypeface);
				paintLabel_2.setAntiAlias(true);
				
				paintLabel_2.setTextAlign(Paint.Align.CENTER);
				
				int width = (int) imgRect.width();
				
				int numOfChars = paintLabel_2.breakText(label, true, width, null);
				
				int start = (label.length() - numOfChars) / 2;
				paintLabel_2.setAntiAlias(true);
				
				mCanvas.drawText(label, start, start + numOfChars, (float)labelRect.centerX(), (float)(labelRect.bottom - (labelRect.width()/6)), paintLabel_2 );			
				
			} else {
				// Otherwise the white box sits at a fixed spot on a 300 x 600 reference image, at
				// (100, 210) with side 100, scaled to the decoded size. Example: a 150 x 300
				// bitmap gives a scale of 0.5, a 50 x 50 box at (50, 105) from the image corner,
				// and a text size of 50.
				float xf = (float) (bitmap.getWidth() / 300.00);
				float yf = (float) (bitmap.getHeight() / 600.00);

				// Draw the boxes on the center of the image first and then add
				// the letter
				RectF labelRect = CGRectMake(100.00f * xf + x, 210.00f * yf + y,
						(100.00f) * xf, (100.00f) * yf);

				Paint paintBoxFill = new Paint();
				paintBoxFill.setDither(true);
				paintBoxFill.setStyle(Style.FILL);
				paintBoxFill.setColor(Color.WHITE);

				 mCanvas.drawRect(labelRect, paintBoxFill);
				
				JdsuLog.i("in path 2:Paint Data", paintBoxFill.getColor() + "");
				
				// Create the image text to be drawn in the middle of the box
				// above
				Paint paintLabel_1;
				paintLabel_1 = new Paint();
				paintLabel_1.setDither(true);
				paintLabel_1.setTextSize(100 * yf);
			
				paintLabel_1.setStyle(Style.FILL);
				paintLabel_1.setColor(Color.BLACK);

				Typeface pintTypeface = Typeface.create("Helvetica",Typeface.BOLD);
				paintLabel_1.setTypeface(pintTypeface);
				
				paintLabel_1.setTextAlign(Paint.Align.CENTER);
				
				int width = (int) labelRect.width();
				
				int numOfChars = paintLabel_1.breakText(label, true, width, null);
				int i = (label.length() - numOfChars) / 2;
		      
				// This branch draws the whole label rather than the slice that fits.
				mCanvas.drawText(label, (float)labelRect.centerX(), (float)(labelRect.bottom - (labelRect.width()/6)),
						paintLabel_1);
				
			}
		}

	}

	// Function used to add rect to clickable map objects
	private void addMapObjectWithRect(RectF rect, String text, int detailIndex) {

		// Creates the list when it is missing, since clearing leaves it null. The rect, label and
		// section index go into a new record, which hit-testing callers read through getMapObject.
		if (mClickableMapObjects == null)
			mClickableMapObjects = new Vector<SCHSmartIDsMapObject> ();

		SCHSmartIDsMapObject clickEventRefObject = new SCHSmartIDsMapObject();
		
		clickEventRefObject.nodeRect = rect;

		clickEventRefObject.nodeLabel = text;
		clickEventRefObject.detailIndex = detailIndex;

		JdsuLog.e("Map View", "Adding object to clickable region : Label = " + text
				+ " DetailIndex  = " + detailIndex + " Rect = "
				+ rect.toString());
		mClickableMapObjects.add(clickEventRefObject);

	}

	// get mapobject data
	public Vector<SCHSmartIDsMapObject> getMapObject() {
		// Returns the field itself, not a copy; it is null before the first record and after
		// clearing or release.
		return mClickableMapObjects;
	}

	// function used to clear map object
	private void clearMapObject() {

		// Empties and drops the list so the next draw builds a fresh one; drawRect calls this
		// before every layout.
		JdsuLog.i("Map View", "Clear map objects....");
		if (null != mClickableMapObjects) {
			mClickableMapObjects.clear();
			mClickableMapObjects = null;
		}

	}

	// function used to release the clickable map objects
	public void releaseObjects() {

		// Same as clearMapObject but public, for callers discarding the view's hit regions.
		JdsuLog.i("Map View", "Releasing Objects....");
		if (null != mClickableMapObjects) {
			mClickableMapObjects.clear();
			mClickableMapObjects = null;
		}
	}

	// function used to draw images
	private void drawImageNamed(int imgName, RectF imgRect) {

		// *** Calculating Optimized image size for all screen resolutions using
		// image dimensions(322X600)***
		if (imgName <= 0) {
			// A non-positive resource id falls back to the default splitter image.
			imgName = R.drawable.splitter_322_600_2;
		}

		// A first full decode checks that the resource exists and supplies its natural size for
		// the fit below.
		Bitmap img = BitmapFactory.decodeResource(mContext.getResources(), imgName);

		if (img == null) {
			JdsuLog.e("Map View","Image is not available for path detalis drawing...");
			return;
		}
		// optimize image , we need to load image little big as per
		// our
		// requrement on different os versions
		int newWidth;
		if (imgRect.width() < img.getWidth())
			newWidth = (int) imgRect.width();
		else
			newWidth = img.getWidth();

		int newHeight;
		if (imgRect.height() < img.getHeight())
			newHeight = (int) imgRect.height();
		else
			newHeight = img.getHeight();

		// Same tall-image flattening as in drawDeviceLabeled: a height over the width by 91 to 139
		// loses 35%, and by 140 or more loses 45%, with widths under 50 widened by 5.
		int hdx = newHeight - newWidth;
		if (hdx > 90) {
			if (hdx < 140)
				newHeight -= newHeight * 0.35;
			else {
				newHeight -= newHeight * 0.45;
				if (newWidth < 50)
					newWidth += 5;

			}
		}

		// *** loading bitmap as per our requrement.***
		img = CompressBitmap.decodeBitmapResource(mContext.getResources(), imgName,
				newWidth, newHeight, true);
		// *** get the to-be top-left corner position ***
		float x = imgRect.left + (imgRect.width() - img.getWidth()) / 2;
		// The scaled bitmap is centered in imgRect and drawn with anti-aliasing.
		float y = imgRect.top + (imgRect.height() - img.getHeight()) / 2;
		Paint paintImg = new Paint();

		paintImg.setAntiAlias(true);

		// *** draw a bitmap ***
		mCanvas.drawBitmap(img, x, y, paintImg);
	}

	// function used to draw splitter with outputs on the canvas
	public void drawSplitterWithOutputs(long numOutputs, RectF imgRect,
			boolean highlight) {
		// Builds the resource name from the output count, with an "_amb" suffix when highlighted,
		// e.g. 4 outputs highlighted gives splitter_322_600_4_amb; drawImageNamed falls back to
		// the default if the lookup yields a non-positive id.
		StringBuilder imgStr = new StringBuilder("splitter_322_600");

		imgStr.append("_" + numOutputs);

		if (highlight) {
			imgStr.append("_amb");
		}

		int resID = GeneralUtilityMethods.getImageResourceIDFromName(imgStr.toString(), mContext);
		drawImageNamed(resID, imgRect);
	}

	public void drawCableFrom(Point start, float width, float height,
			boolean failure) {

		// The three gradient colors, white to gray to black, switch to red shades on failure.
		int components[] = { Color.WHITE, Color.GRAY, Color.BLACK };

		if (failure) {
			components[0] = Color.RED;
			components[1] = Color.rgb(210, 10, 10);
			components[2] = Color.rgb(10, 10, 10);
		}

		// Stops at 0, 0.4 and 1 along a vertical gradient, since both ends share x 0, running from
		// just under the rect top to its bottom. The rect is centered on start.y, moved 3 pixels
		// down and made 5 pixels shorter than height.
		float[] locations = { 0, (float) 0.4, 1 };
		float h = (height / 2);

		RectF rect = CGRectMake(start.x, ((start.y) - (h) + 3),
				width, height - 5);

		Paint paint = new Paint();

		LinearGradient linearGradient = new LinearGradient(0, rect.top + 2, 0,
				rect.bottom, components, locations, Shader.TileMode.REPEAT);

		paint.setShader(linearGradient);
		mCanvas.drawRect(rect, paint);

		Point ptTopEnd = new Point(start.x, (int) (start.y - h));
		Point ptBotEnd = new Point(start.x, (int) (start.y - h + height));

		Path path = new Path();

		path.moveTo(start.x, (start.y - h));
		path.lineTo(start.x, (start.y - h + height));

		paint.setColor(Color.WHITE);

		paint.setStyle(Style.STROKE);

	}

	// function used to highlight sections of detail view
	public void highlightSection(RectF rect) {

		// justShadedNo3D forces i to 0, so the loop below draws one flat shade instead of two
		// offset layers.
		boolean justShadedNo3D = true;
		int i = 1;
		Paint paint = new Paint();
		if (justShadedNo3D)
			i = 0;
		// Shade gray on region
		for (; i >= 0; i--) {
			// The shade reaches half a border left of the section and twice a border above it, and
			// is three borders taller overall, with rounded corners.
			float farx = rect.left - MAP_BORDER / 2 + rect.width()
					+ MAP_BORDER;
			float hlWidth = rect.width() + MAP_BORDER;
			if (frame.width() - farx < MAP_BORDER)
				hlWidth = frame.width() - rect.top + MAP_BORDER / 2 - 1;
			RectF actualRect = CGRectMake(rect.left - MAP_BORDER / 2 + i,
					rect.top - MAP_BORDER * 2 + i, hlWidth, rect.height() + MAP_BORDER * 3);
			paint.setColor(mContext.getResources().getColor(R.color.dark_gray));
			paint.setStyle(Style.FILL);
			mCanvas.drawRoundRect(actualRect, MAP_BORDER, MAP_BORDER, paint);

		}

		// The same dark fill also covers the text panel across the top of the frame, which
		// setPathDetailsText then writes over.
		RectF extraRect = CGRectMake(0.0f, MAP_BORDER / 2, frame.width() - 1,
				infoSectionHeight + MAP_BORDER * 3);

		mCanvas.drawRoundRect(extraRect, MAP_BORDER, MAP_BORDER, paint);

		Bitmap hImg = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.smartid_detail_highlight);

		// The highlight strip scales with the section width up to 150 pixels; e.g. a 100-wide
		// section gives a factor of 0.667, so the strip is 10 pixels tall and starts 6.7 pixels
		// above the section.
		float rFactor = rect.width() / 150;
		if (rFactor > 1)
			rFactor = 1;
		RectF tempRect = CGRectMake(rect.left, rect.top - MAP_BORDER
				* rFactor, rect.width(), 15 * rFactor);

		mCanvas.drawBitmap(hImg, null, tempRect, null);

	}
	/**
	 * Text for the detail panel, written by displaySectionInfoForElement and addLimitCheckFailures
	 * and drawn by setPathDetailsText and setPathDetailsFailureLimitText; each filling method
	 * resets its own strings before building them.
	 */
	String infoLowBatteryLabel = "";
	String infoValueLabel3 = "";
	String infoValueLabel2 = "";
	String infoLabel2 = "";
	String infoTitleLabel = "";
	String infoLabel1 = "";
	String infoValueLabel1 = "";
	String infoIncFirmwareLabel = "";
	String infoLabel3 = "";
	String infoTextView1 = "";
	String infoSmartIDSrc1Label = "";
	String infoSmartIDDest1Label = "";
	String infoSmartIDSrc2Label = "";
	String infoSmartIDDest2Label = "";
	String infoTextView2 = "";

	/**
	 * Fills the panel strings for the selected section: a path node when element is null,
	 * otherwise one of its path elements. prevNode, the node to the left, supplies the distance
	 * text for nodes. The finally block draws the text even if building it throws, and the
	 * limit-check text is added afterwards.
	 */
	public void displaySectionInfoForElement(
			DataMapNodeInfoPathElements element, DataMapNodeInfo node,
			DataMapNodeInfo attribNode, DataMapNodeInfo prevNode, RectF rectText) {
		// Initialize all strings to empty
		infoLowBatteryLabel = "";
		infoValueLabel3 = "";
		infoValueLabel2 = "";
		infoLabel2 = "";
		infoTitleLabel = "";
		infoLabel1 = "";
		infoValueLabel1 = "";
		infoIncFirmwareLabel = "";
		infoLabel3 = "";
		try {

			// Calculate Path length
			infoLabel2 = "Path Length:";
			JdsuLog.e("Map View", "selectedPathCoaxLength : "
					+ selectedPathCoaxLength);

			// The path length is the total from drawDetailView converted from inches to feet; e.g.
			// 1800 gives 150.0 ft.
			infoValueLabel2 = GeneralUtilityMethods.formattedStringNF(
					(float) selectedPathCoaxLength / 12.0f,
					"0.0")
					+ " " + FEET_UNIT_STRING;
			// Nodes report length to POI, but elements don't
			if (element == null) {
				// Handled length report to POI
				if (node != null) {
					// Get text information about the current section hinge
					if (node instanceof SCHSmartIDMapSplitterNode) {

						if (infoTitleLabel != null) {

							// The splitter title depends on the type: 0 and 2 give a plain title,
							// 1 adds its minimum output count, and 3 gives Diplexer. Flags 1, 2
							// and 8 add an obscured note to the firmware line.
							if (node.type == 0 || node.type == 2) {
								infoTitleLabel = "Splitter";
							} else if (node.type == 1) {
								infoTitleLabel = "Splitter (" + node.numOutputs
										+ "-way min.)";
							} else if (node.type == 3) {
								infoTitleLabel = "Diplexer";
							} else {
								infoTitleLabel = "";
							}

						}
						if (infoIncFirmwareLabel != null) {
							switch (node.flags) {
							case 1:
								infoIncFirmwareLabel = "obscured by filter";
								break;
							case 2:
								infoIncFirmwareLabel = "obscured by amplifier";
								break;
							case 8:
								infoIncFirmwareLabel = "obscured by filter/amplifier";
								break;
							default:
								infoIncFirmwareLabel = "";
								break;
							}
						}
					}
					// Set distance string
					if (prevNode != null) {
						long len;
						// The distance uses the node's own coax length when it is deeper than
						// prevNode, and prevNode's length otherwise.
						if (prevNode.level < node.level)
							len = node.coaxLength();
						else
							len = prevNode.coaxLength();
						// The label names the kind of the left neighbor; anything that is not a
						// probe or a splitter is called a fault.
						if (prevNode instanceof SCHSmartIDMapProbeNode)
							infoLabel1 = "Distance from left SmartID:";
						else if (prevNode instanceof SCHSmartIDMapSplitterNode)
							infoLabel1 = "Distance from left Splitter:";
						else
							infoLabel1 = "Distance from left Fault:";
						infoValueLabel1 = GeneralUtilityMethods
								.formattedStringNF(
										(float) len
												/ 12.0f,
										"0.0")
								+ " " + FEET_UNIT_STRING;
					} else {
						infoLabel1 = "";
						infoValueLabel1 = "";
					}
				}
				// for text info about probe nodes
				if (node instanceof SCHSmartIDMapProbeNode) {
					// Probe text: the letter as title, with the location name appended when
					// sid.location is positive, plus low battery and outdated firmware flags and
					// the ingress in dBmV to two decimals.
					DataMapSmartIDStatusSID sid = mSmarIdModel
							.smartIDWithLabel(node.label);
					if (sid != null) {
						String labelString = new StringBuilder().append(
								(char) (sid.label)).toString();

						StringBuilder sidLabel = new StringBuilder(
								"SmartID - " + labelString);
						if (sid.location > 0) {
							String locString = null;
							
							String[] listOfLocations = mSmarIdModel.listOfLocations;
							if (listOfLocations != null
									&& listOfLocations.length > 0) {
								int value = sid.location;
								if (value < listOfLocations.length)
									locString = mSmarIdModel.listOfLocations[sid.location];
							}

							if (locString == null || locString.length() <= 0)
								JdsuLog.e("Map View",
										"Something went wrong while reading the location, Index out of bound or doesn't exist!");
							sidLabel.append(" (" + locString + ")");
						}
						infoTitleLabel = sidLabel.toString();
						if (sid.lowBattery) {
							infoLowBatteryLabel = "Low Battery";
						}
						if (sid.incompatibleFirmware
								|| sid.outdatedFirmware > 0) {
							infoIncFirmwareLabel = "Outdated Firmware";
						}

						JdsuLog.e("Map View", "detail View, Ingress : " + sid.ingressLevel );
						infoLabel3 = "Ingress:";
						infoValueLabel3 = GeneralUtilityMethods
								.formattedStringNF(sid.ingressLevel, "0.00")
								+ " dBmV";
					} else {
						infoTitleLabel = "Unknown";
					}
				}
			} else {
				// Get text information about the element
				if (element.elementType == 1) {
					infoTitleLabel = "Fault";
					// Element distances are stored in inches. When the element belongs to the node
					// itself, the distance is subtracted from the node's length to measure from
					// the left; e.g. a coax length of 1200 and a distance of 360 give 100 - 30 =
					// 70.0 ft.
					float length = element.distance
							/ 12.0f;
					// Convert to distance from left
					if (node == attribNode) {
						length = (float) ((node.coaxLength() / 12.0) - length);
					}
					if (node instanceof SCHSmartIDMapProbeNode)
						infoLabel1 = "Distance from left SmartID:";
					else
						infoLabel1 = "Distance from left Splitter:";
					infoValueLabel1 = GeneralUtilityMethods.formattedStringNF(
							length, "0.0")
							+ " " + FEET_UNIT_STRING;
					infoLabel3 = "Reflection Level";
					// The reflection level is 10 * log10(level) - 20 * log10(2048), so a level of
					// 4194304 gives 0 dB, and a level of 0 gives negative infinity, which is shown
					// as -inf dB.
					float reflectionLevel = (float) (10.0 * Math
							.log10(element.level) - 20.0 * Math
							.log10(2048.0));
					if (Float.isInfinite(reflectionLevel)) {
						infoValueLabel3 = "-inf dB";
					} else
						infoValueLabel3 = GeneralUtilityMethods
								.formattedStringNF(reflectionLevel, "0.00")
								+ " dB";
				} else if (element.elementType == 2) {
					boolean checkCutoff = false;
					// Filter subtypes 1, 2, 4 and 5 report a cutoff when it is positive; MoCA and
					// unknown filters never do.
					switch (element.type) {
					case 1:
						infoTitleLabel = "Low-pass Filter";
						checkCutoff = true;
						break;
					case 2:
						infoTitleLabel = "High-pass Filter";
						checkCutoff = true;
						break;
					case 3:
						infoTitleLabel = "MoCA Filter";
						break;
					case 4:
						infoTitleLabel = "Low-pass Filter (VDSL)";
						checkCutoff = true;
						break;
					case 5:
						infoTitleLabel = "High-pass Filter (HPNA)";
						checkCutoff = true;
						break;
					default:
						infoTitleLabel = "Unknown Filter";
					}
					if (checkCutoff && element.cutoff > 0) {
						infoLabel3 = "Cutoff Frequency:";
						// The cutoff is in Hz: 2 MHz and above gets one decimal and lower values
						// get two, e.g. 5000000 shows 5.0 MHz and 1500000 shows 1.50 MHz.
						if (element.cutoff >= 2000000)
							infoValueLabel3 = GeneralUtilityMethods
									.formattedStringNF(element.cutoff / 1000000.0f, "0.0")
									+ " MHz";
						else
							infoValueLabel3 = GeneralUtilityMethods
									.formattedStringNF(element.cutoff / 1000000.0f, "0.00")
									+ " MHz";
					}
					
					infoLabel1 = "";
					infoValueLabel1 = "";
				
				} else if (element.elementType == 3) {
					// Gains are shown as stored: forward only for one-way types, and
					// forward/reverse for subtypes 2 and 4.
					switch (element.type) {
					case 1:
					case 3:
						infoTitleLabel = "Amplifier";
						infoLabel3 = "Forward Gain:";
						infoValueLabel3 = element.fwdGain + " dB";
						break;
					case 2:
					case 4:
						infoTitleLabel = "Two-way Amplifier";
						infoLabel3 = "Forward/Reverse Gain:";
						infoValueLabel3 = element.fwdGain + " dB / "
								+ element.revGain + " dB";
						break;
					default:
						infoTitleLabel = "Amplifier (Unknown Type)";
						infoLabel3 = "Forward Gain:";
						infoValueLabel3 = element.fwdGain + " dB";
					}
					
					infoLabel1 = "";
					infoValueLabel1 = "";
				} else if (element.elementType == 4) {
					infoTitleLabel = "Unknown Network Element";
					infoLabel1 = "";
					infoValueLabel1 = "";
				}
			}
			// With a single probe in the map, the firmware line is replaced by a notice and the
			// battery line is cleared, overriding anything set above.
			boolean oneProbeMapped = false;
			if ( (int) mapResults.numProbesInMap == 1)
				oneProbeMapped = true;
			if (oneProbeMapped) {
				// Add message about only one probe has been mapped
				infoLowBatteryLabel = "";
				infoIncFirmwareLabel = "Only one probe mapped!";
			}
		} finally {
			// Drawn in finally so the panel appears even if building the strings throws; the
			// limit-check part runs only when nothing threw.
			setPathDetailsText(rectText);
		}

		// Add endpoint failures to view
		addLimitCheckFailures(rectText);

	}

	private void setPathDetailsText(RectF rectText) {
		
		// Stacks nine rows down the left third of the panel: the title, then label/value pairs for
		// distance, path length and the third value, then the battery and firmware lines in red.
		// Each row after the title is an eighth of the panel height less 3 and starts just below
		// the previous one.
		RectF temprect = CGRectMake((rectText.left + 2), (rectText.top + 15),
				(float) (rectText.width() / 3), (float) (rectText.height() / 8));

		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL);

		drawPathDetailsText(infoTitleLabel,
				Color.YELLOW, 18, temprect, Typeface.BOLD,
				true);

		// display infoLabel1
		temprect = CGRectMake((rectText.left + 4), (float) (temprect.bottom + 1),
				(rectText.width() / 3), (float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoLabel1, Color.GRAY, 15, temprect,
				Typeface.NORMAL, false);

		// display infoValueLabel1
		temprect = CGRectMake(rectText.left + 4,
				(float) (temprect.bottom + 1), rectText.width() / 3,
				(float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoValueLabel1, Color.WHITE, 16, temprect,
				Typeface.BOLD, true);

		// display infoLabel2 - Path length
		temprect = CGRectMake((rectText.left + 4), (float) (temprect.bottom + 1),
				(rectText.width() / 3), (float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoLabel2, Color.GRAY, 15, temprect,
				Typeface.NORMAL, false);

		// display infoValueLabel2 - Path length
		temprect = CGRectMake((rectText.left + 4), (float) (temprect.bottom + 1),
				(rectText.width() / 3), (float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoValueLabel2, Color.WHITE, 16, temprect,
				Typeface.BOLD, true);

		// display infoLabel3 - Cutoff Frequency, Reflection, Ingress etc...
		temprect = CGRectMake((rectText.left + 4), (float) (temprect.bottom + 1),
				(float) (rectText.width() / 3), (float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoLabel3, Color.GRAY, 15, temprect,
				Typeface.NORMAL, false);

		// display infoValueLabel3 - Value
		temprect = CGRectMake((rectText.left + 4), (float) (temprect.bottom + 2),
				(float) (rectText.width() / 3), (float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoValueLabel3, Color.WHITE, 16, temprect,
				Typeface.BOLD, true);

		// display infoLowBatteryLabel
		temprect = CGRectMake((float) (rectText.left + 4), (float) (temprect.bottom + 1),
				(float) (rectText.width() / 3), (float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoLowBatteryLabel, Color.RED, 15, temprect,
				Typeface.NORMAL, false);

		temprect = CGRectMake((float) (rectText.left + 4), (float) (temprect.bottom + 1),
				(float) (rectText.width() / 3), (float) (rectText.height() / 8 - 3));

		drawPathDetailsText(infoIncFirmwareLabel, Color.RED, 15, temprect,
				Typeface.NORMAL, false);
	}

	private void addLimitCheckFailures(RectF rectText) {
		// Prepare text display
		infoTextView1 = "";
		// All six limit strings are reset first, so a missing src or dest leaves blank labels,
		// which the finally block still draws.
		infoSmartIDSrc1Label = "";
		infoSmartIDDest1Label = "";
		infoSmartIDSrc2Label = "";
		infoSmartIDDest2Label = "";
		infoTextView2 = "";
		try {
			JdsuLog.i("Map View", "Adding limit check failures....");
			
			DataMapSmartIDStatusSID src = getSrc();
			DataMapSmartIDStatusSID dest = getDest();
			if (null == src || null == dest) {
				JdsuLog.e("Map View",
						"check input either of the src or dest is null");
				return;
			}
			// Forward results come from src to dest and reverse results from dest to src; either
			// may be null, and a null result leaves that column's text empty.
			DataMapPyramidNode limitResult = mSmarIdModel.limitResultForPathID(getSrc(), getDest());
			DataMapPyramidNode revLimitResult = mSmarIdModel.limitResultForPathID(getDest(), getSrc());

			String srcLabel = new StringBuilder().append((char) (src.label)).toString();
			String destLabel = new StringBuilder().append((char) (dest.label)).toString();
			
			
			// Build list of src and dest pairs
			infoSmartIDSrc1Label = srcLabel;
			infoSmartIDDest1Label = destLabel;

			// The second column shows the same pair in reverse order.
			infoSmartIDSrc2Label = destLabel;
			infoSmartIDDest2Label = srcLabel;
			// Add limit checks for forward and reverse paths to merged destinations

			for (int j = 0; j < 2; j++) {
				// Pass 0 builds the forward text and pass 1 the reverse text, one line per
				// finding.
				StringBuilder text = new StringBuilder();
				Vector<DataMapPyramidNodeLimitChecks> limitChecks = null;

				if (j == 0 && limitResult != null) {
					// Forward path limit check report
					limitChecks = limitResult.limitChecks;

				} else if (j == 1 && revLimitResult != null) {
					// Reverse path limit check report
					limitChecks = revLimitResult.limitChecks;
				}
				if (limitChecks != null) {

					DataMapPyramidNodeLimitChecks limitCheck;
					for (int i = 0; i < limitChecks.size(); i++) {
						limitCheck = limitChecks.get(i);
						if (limitCheck == null)
							continue;

						// Add spectral display information
						if ((limitCheck.options & 0xa0) > 0
								&& (limitCheck.failures & 0xa0) <= 0) {
							// Max and min loss are reported when their option bits (0xa0, 0x90)
							// are set and none of those bits failed. Values are in hundredths of a
							// dB and frequencies in tenths of a MHz; e.g. 1250 at 4250 gives 12.5
							// dB at 425.000 MHz.
							if (text.length() > 0)
								text.append("\n");

							text.append(
									"Max Loss: "
											+ GeneralUtilityMethods.formattedStringNF(
													(float) limitCheck.maxVal / 100.0f,
													"0.0")
											+ " dB @"
											+ GeneralUtilityMethods
													.formattedStringNF(
															(float) limitCheck.maxValFreq / 10.0f,
															"0.000") + " MHz"

							);

						}
						if ((limitCheck.options & 0x90) > 0
								&& (limitCheck.failures & 0x90) <= 0) {

							if (text.length() > 0)
								text.append("\n");

							text.append(
									"Min Loss: "
											+ GeneralUtilityMethods.formattedStringNF(
													(float) limitCheck.minVal / 100.0f,
													"0.0")
											+ " dB @"
											+ GeneralUtilityMethods
													.formattedStringNF(
															(float) limitCheck.minValFreq / 10.0f,
															"0.000") + " MHz"

							);

						}
						
						if (limitCheck.failures > 0) {

							// Failure bits in 0x70000 add a named check failure plus one line for
							// each of its three sub-bits, and any bit outside that mask adds a
							// limit-exceeded line; the check's info strings follow.
							if ((limitCheck.failures & 0x70000) > 0) {

								if (text.length() > 0)
									text.append("\n");

								text.append(limitCheck.name + " check failed");

								if ((limitCheck.failures & 0x10000) > 0) {

									if (text.length() > 0)
										text.append("\n");
									text.append("   Impairments found.");
								}

								if ((limitCheck.failures & 0x20000) > 0) {
									if (text.length() > 0)
										text.append("\n");
									text.append("   Filters found.");
								}
								if ((limitCheck.failures & 0x40000) > 0) {
									if (text.length() > 0)
										text.append("\n");
									text.append("   Amplifiers found.");
								}

							}
							if ((limitCheck.failures & ~0x70000) > 0) {
								if (text.length() > 0)
									text.append("\n");
								text.append(limitCheck.name
										+ " limit exceeded");
							}
							long k = 0;
							String infoStr;
							while (k < limitCheck.infoStrings.size()) {
								if (text.length() > 0)
									text.append("\n");
								infoStr = limitCheck.infoStrings
										.get((int) k);
								text.append(infoStr);
								k++;
							}
						}
					}
					// A result that has checks but produced no lines reads "no limits exceeded.";
					// a missing result keeps the text empty.
					if (text.length() == 0)
						text.append("no limits exceeded.");
				}

				if (j == 0)
					infoTextView1 = text.toString();
				else {
					infoTextView2 = text.toString();
					JdsuLog.e("Map View","check input of text infoTextView2: " + infoTextView2);
				}

			}
		} finally {
			
			// Drawn in finally so the labels appear even after the early return.
			setPathDetailsFailureLimitText(rectText);

		}

	}

	private void setPathDetailsFailureLimitText(RectF rectText) {
		// Lays out two columns, at one third and two thirds of the panel. Each has a source
		// letter, an arrow image and a destination letter in 50-pixel slots, with the multi-line
		// result text below them.
		RectF temprect;
		
		// forward direction

		// display infoSmartIDSrc1Label
		temprect = CGRectMake(
				rectText.right
						/ 3,
				(float) (rectText.top + 8),
				(float) 50,
				(float) (rectText.height() / 8 - 10));

		drawPathDetailsText(infoSmartIDSrc1Label, Color.GRAY, 18, temprect,
				Typeface.BOLD, true);

		// display rightward arrow 1
		temprect = CGRectMake((float) (temprect.right + 2),
				(float) (rectText.top + 3), (float) 50,
				(float) (rectText.height() / 8 - 10));

		drawArrowForPathDetails(temprect, R.drawable.right_arrow_white43_43);

		// display infoSmartIDDest1Label
		temprect = CGRectMake(temprect.right + 2,
				rectText.top + 8, (float) 50,
				(float) (rectText.height() / 8 - 10));

		drawPathDetailsText(infoSmartIDDest1Label, Color.GRAY, 18, temprect,
				Typeface.BOLD, true);

		// display infoTextView1
		temprect = CGRectMake(rectText.right / 3,
				temprect.bottom + 2, rectText.width() / 3,
				(float) (rectText.height() / 8));

		drawPathDetailsTextWithLineBreak(infoTextView1, Color.WHITE,
				14, temprect.left, temprect.top, 0, false);

		// reverse direction

		// display infoSmartIDSrc2Label
		temprect = CGRectMake(rectText.right - rectText.right
				/ 3, rectText.top + 8,
				(float) (50), (float) (rectText.height() / 8 - 10));

		drawPathDetailsText(infoSmartIDSrc2Label, Color.GRAY, 18,
				temprect, Typeface.BOLD, true);

		// display rightward arrow 2
		temprect = CGRectMake((float) (temprect.right + 2),
				(float) (rectText.top + 3), (float) 50,
				(float) (rectText.height() / 8 - 10));

		drawArrowForPathDetails(temprect, R.drawable.right_arrow_white43_43);

		// display infoSmartIDDest2Label
		temprect = CGRectMake((float) (temprect.right + 2),
				(float) (rectText.top + 8), (float) 50,
				(float) (rectText.height() / 8 - 10));

		drawPathDetailsText(infoSmartIDDest2Label, Color.GRAY, 18,
				temprect, Typeface.BOLD, true);

		// display infoTextView2
		temprect = CGRectMake(rectText.right - rectText.right / 3,
				(float) (temprect.bottom + 2), rectText.width() / 3,
				(float) (rectText.height() / 8 ));

		drawPathDetailsTextWithLineBreak(infoTextView2, Color.WHITE,
				14, temprect.left, temprect.top, 0,

				false);
	}

	// function used to draw text with line breaks
	private void drawPathDetailsTextWithLineBreak(String text, int color,
			int fontSize, float left, float top, int fontType, boolean isCenters) {

		// Draws text split on newlines, with the first baseline 25 pixels below top; each
		// following line moves down by the height of the previous line's glyph bounds.
		Paint textPaint = new Paint();
		textPaint.setTextSize(fontSize);
		textPaint.setColor(color);
		textPaint.setStyle(Style.FILL);
		Typeface pintTypeface = Typeface.create("Helvetica", Typeface.NORMAL);
		textPaint.setTypeface(pintTypeface);
		textPaint.setAntiAlias(true);
		float x = (left);
		float y = (float) (top + 25);
		String[] lines = text.split("\n");
		Rect bounds = new Rect();
		int yoff = 0;
		for (int i = 0; i < lines.length; i++) {
			mCanvas.drawText(lines[i], x, yoff + y, textPaint);
			textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);			
			yoff += bounds.height();
		}
	}

	// function used to draw arrows
	private void drawArrowForPathDetails(RectF temprect_rightArrow, int resId) {
		// Decodes the arrow at about 37 x 43 and stretches it into the given rect.
		Bitmap bitmapArrow = CompressBitmap.decodeBitmapResource(
				mContext.getResources(),
				resId, 37, 43,
				true);

		Paint paintBitmap = new Paint();

		paintBitmap.setAntiAlias(true);

		// *** draw a bitmap ***
		mCanvas.drawBitmap(bitmapArrow, null, temprect_rightArrow,
				paintBitmap);

	}

	// function used to get details of section wise
	public int getDetailSectIndex() {
		// Current selection for the detail strip; after a draw it reflects any reset or any skip
		// past a cable made by drawDetailView.
		return detailSectIndex;
	}

	// function used to set detail of section
	public void setDetailSectIndex(int detailSectIndex) {
		// The new index takes effect on the next drawDetailView, where out-of-range values are
		// reset to 0.
		this.detailSectIndex = detailSectIndex;
	}

	// function used to draw text
	private void drawPathDetailsText(String text, int color, float fontSize,
			RectF rect, int fontType, boolean isCenters) {

		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(fontSize);
		paint.setStyle(Style.FILL);
		Typeface pintTypeface = Typeface.create("Helvetica", fontType);
		paint.setTypeface(pintTypeface);
		paint.setAntiAlias(true);
		
		// Centered text keeps the middle characters that fit in the rect width, while left-aligned
		// text is drawn whole from rect.left; both use the rect's vertical center as the baseline.
		int numOfChars = paint.breakText(text, true, (int) rect.width(), null);
		int start = (text.length() - numOfChars) / 2;
		paint.setAntiAlias(true);
		if (isCenters) {
			paint.setTextAlign(Paint.Align.CENTER);
			mCanvas.drawText(text, start, start + numOfChars, rect.centerX(),
					rect.centerY(), paint);
		} else {
			mCanvas.drawText(text, rect.left, rect.centerY(), paint);
		}

	}

	
	/**
	 * override finalize call
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
