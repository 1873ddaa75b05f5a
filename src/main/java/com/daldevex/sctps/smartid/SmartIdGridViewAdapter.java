/*
 * Builds and draws a square N-by-N grid of cells, where N is numRows, stored row-major so a cell's
 * position is row*N + col. Row 0 and column 0 hold letter labels made from the shared mLabels code
 * points, and the diagonal is blank. Every other cell shows a tick or cross from mstatus. The
 * constructor fills gridArray once and getView renders it. getijfrompositionclicked records a
 * selection that getView then reflects, by recolouring the two label cells in rowcol and
 * highlighting cells that getifijhighlight accepts.
 */
package com.daldevex.sctps.smartid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;

import java.util.ArrayList;

public class SmartIdGridViewAdapter extends BaseAdapter {
	/**
	 * One GridItem per cell, in position order, so getItem(position) maps straight to a grid cell.
	 */
	ArrayList<GridItem> gridArray = new ArrayList<GridItem>();
	Context context;
	int layoutResourceId;
	private int[] mLabels;
	int mcolumnWidth;
	private int mNumCol;
	/**
	 * Indexed by cell position, not by data cell, so it must hold at least N*N entries.
	 */
	private boolean[] mstatus;
	public String[] lettersClicked;
	public ArrayList<Integer> positionDiagonals;

	public ArrayList<Integer> positionRows;
	public ArrayList<Integer> positionCols;
	/**
	 * Holds two positions: the row label in column 0 and the column label in row 0 for the current
	 * selection. getView draws these with orange text.
	 */
	private ArrayList<Integer> rowcol;
	private boolean isClicked = false;
	private int positionClicked;
	int width;
	int height;
	int row;
	int col;
	int textSize;

	public SmartIdGridViewAdapter(Context context, int resource, int numRows,
			int[] labels, boolean[] status, int measuredWidth) {
		super();
		mNumCol = numRows;
		mLabels = labels;
		mstatus = status;
		mcolumnWidth = measuredWidth;
		this.layoutResourceId = resource;
		this.context = context;
		this.lettersClicked = new String[2];
		positionDiagonals = getPositionForDiagonals();
		positionCols = getPositionForSmartIdAlphabetsColumn();
		positionRows = getPositionForSmartIdAlphabetsRow();
		isClicked = false;
		rowcol = new ArrayList<Integer>();
		// Width and height both come from the measured column width, so cells are square.
		width = mcolumnWidth;
		height = mcolumnWidth;
		// Smaller text for larger grids; with fewer than 3 rows textSize stays 0.
		if (numRows >= 3 && numRows < 7) {

			textSize = 40;

		}
		if (numRows >= 7 && numRows < 10) {

			textSize = 36;

		}
		if (numRows >= 10 && numRows < 13) {

			textSize = 26;

		}
		if (numRows >= 13) {
			textSize = 16;

		}
		try {
			int number = 0;
			int number1 = 0;
			for (int i = 0; i < numRows * numRows; i++) {
				// Diagonals are tested first, so cell 0 stays blank; the label lists never contain
				// diagonal positions.
				if (positionDiagonals.contains(i)) {
					gridArray.add(new GridItem("", -1, false, i));
				} else if (positionCols.contains(i)) {

					// Row and column labels both read mLabels from index 0, so column k and row k
					// (k >= 1) share the letter mLabels[k-1]; at least N-1 labels are needed.
					char letter[] = convertToNumToLetterForCol(mLabels[number]);
					gridArray.add(new GridItem(letter[0] + "", -1, false, i));
					number++;

				} else if (positionRows.contains(i)) {
					char letter[] = convertToNumToLetterForRow(mLabels[number1]);
					gridArray.add(new GridItem(letter[0] + "", -1, false, i));
					number1++;

				} else if ((mstatus[i])) {

					gridArray.add(new GridItem("", R.drawable.tick_green,
							mstatus[i], i));
				} else if (!(mstatus[i])) {
					gridArray.add(new GridItem("", R.drawable.cross_black,
							mstatus[i], i));
				}

			}

			// Initially highlight the labels of row 1 and column 2
			rowcol = new ArrayList<Integer>();
			lettersClicked = new String[2];
			// Starts with positions N (the row-1 label) and 2 (the column-2 label), before any
			// click.
			rowcol.add(1 * mNumCol);
			rowcol.add(2);
			// Cell 1 is the column-1 label; since labels are shared, its text equals the row-1
			// label's text.
			lettersClicked[0] = getItem(1).text;
			lettersClicked[1] = getItem(2).text;

		} catch (Exception e) {
			// A short mLabels or mstatus throws here and leaves gridArray holding only the cells
			// added so far.
			e.printStackTrace();
		}
	}

	public char[] convertToNumToLetterForCol(int number) {
		return Character.toChars(number);

	}

	public void getijfrompositionclicked(int position) {

		isClicked = true;

		positionClicked = position;
		rowcol = new ArrayList<Integer>();
		lettersClicked = new String[2];

		// Example with N=5 and position 13: i=2, j=3, so rowcol becomes [10, 3].
		int i = position / mNumCol;
		int j = position % mNumCol;
		row = i;
		col = j;
		rowcol.add(i * mNumCol);
		rowcol.add(j);

		// Both reads come from row 0; getItem(i) gives column label i, which has the same letter
		// as row label i.
		lettersClicked[0] = getItem(i).text;
		lettersClicked[1] = getItem(j).text;
	}

	/**
	 * True only for a data cell in the clicked cell's row or column with a smaller position, which
	 * means left of it or above it. Example with N=5 and click 13: 11 and 8 qualify, while 10 and
	 * 3 (labels) and 12 (diagonal) do not.
	 */
	public boolean getifijhighlight(int pos) {
		int i = pos / mNumCol;
		int j = pos % mNumCol;

		if (i != row && j != col)
			return false;
		else {
			if (pos < positionClicked) {
				if (positionDiagonals.contains(pos))
					return false;
				if (positionCols.contains(pos))
					return false;
				if (positionRows.contains(pos))
					return false;
				return true;
			} else

				return false;

		}

	}

	public String[] lettersClickedARray() {
		return lettersClicked;
	}

	public char[] convertToNumToLetterForRow(int number) {
		return Character.toChars(number);

	}

	/**
	 * Positions k*(N+1), for example 0, 6, 12, 18 and 24 when N=5.
	 */
	public ArrayList<Integer> getPositionForDiagonals() {
		ArrayList<Integer> posDiagonals = new ArrayList<Integer>();
		for (int k = 0; k < mNumCol; k++) {
			int i = k;
			int j = k;
			posDiagonals.add((i * mNumCol) + j);
		}
		return posDiagonals;
	}

	/**
	 * Column 0 positions N, 2N, …, (N-1)*N; the i != j test drops cell 0.
	 */
	public ArrayList<Integer> getPositionForSmartIdAlphabetsRow() {
		ArrayList<Integer> posSmartIdAlphabets = new ArrayList<Integer>();
		int j = 0;

		for (int k = 0; k < mNumCol; k++) {
			int i = k;
			if (i != j) {
				posSmartIdAlphabets.add((i * mNumCol) + j);
			}
		}
		return posSmartIdAlphabets;
	}

	/**
	 * Row 0 positions 1 to N-1, skipping cell 0.
	 */
	public ArrayList<Integer> getPositionForSmartIdAlphabetsColumn() {
		ArrayList<Integer> posSmartIdAlphabets = new ArrayList<Integer>();
		int i = 0;

		for (int k = 0; k < mNumCol; k++) {
			int j = k;
			if (i != j) {
				posSmartIdAlphabets.add((i * mNumCol) + j);
			}

		}
		return posSmartIdAlphabets;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		try {

			if (convertView == null) {
				// The cast requires the context to be an Activity; otherwise the exception is
				// caught and null is returned.
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();

				row = inflater.inflate(R.layout.smartid_row_grid, null);
			} else {
				row = convertView;
			}

			TextView picture = (TextView) row.findViewById(R.id.item_image);
			LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(
					width, height);

			picture.setLayoutParams(Params1);

			picture.setTextSize(textSize);

			GridItem item = getItem(position);
			if (!rowcol.contains(position)) {
				picture.setText(item.text);
				picture.setTextColor(Color.WHITE);
				if (item.mEnabledImageId != -1 && item.mEnable) {
					// SmartIdDynamicUiMainActivity.firsTime is shared static state. The first
					// image cell drawn while it is set gets the orange variant, and the flag is
					// then cleared, so only one cell does.
					if (SmartIdDynamicUiMainActivity.firsTime) {
						picture.setBackgroundResource(R.drawable.tick_orange);
						SmartIdDynamicUiMainActivity.firsTime = false;
					} else {
						picture.setBackgroundResource(item.mEnabledImageId);

					}

				} else if (item.mEnabledImageId != -1 && !item.mEnable) {
					if (SmartIdDynamicUiMainActivity.firsTime) {

						picture.setBackgroundResource(R.drawable.cross_orange);
						SmartIdDynamicUiMainActivity.firsTime = false;

					} else {
						picture.setBackgroundResource(item.mEnabledImageId);
					}

				} else {
					picture.setBackgroundResource(android.R.color.transparent);

				}

			} else if (rowcol.contains(position)) {
				picture.setText(item.text);
				picture.setTextColor(Color.parseColor("#e2a036"));
				picture.setBackgroundResource(android.R.color.transparent);
			}

			// The first entries are position N (the row-1 label) and position 1 (the column-1
			// label); these two get a larger text size.
			if (positionRows != null && positionCols != null
					&& (positionRows.get(0) == position || positionCols.get(0) == position)) {

				if (mNumCol >= 3 && mNumCol < 7) {
					picture.setTextSize(50);

				}
				if (mNumCol >= 7 && mNumCol < 10) {

					picture.setTextSize(44);

				}
				if (mNumCol >= 10 && mNumCol < 13) {

					picture.setTextSize(34);

				}
				if (mNumCol >= 13) {
					picture.setTextSize(24);

				}

			}
			// Runs last, so the highlight background replaces whatever tick, cross or transparent
			// background was set above.
			if (isClicked) {
				if (getifijhighlight(position)) {
					if (!rowcol.contains(position)) {
						if (!item.mEnable) {
							picture.setBackgroundResource(R.drawable.cross_orange_highlight);
						} else {
							picture.setBackgroundResource(R.drawable.tick_orange_highlight);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	@Override
	public int getCount() {
		return gridArray.size();
	}

	@Override
	public GridItem getItem(int i) {
		return gridArray.get(i);
	}

	@Override
	public long getItemId(int i) {
		return gridArray.get(i).mId;
	}
}
