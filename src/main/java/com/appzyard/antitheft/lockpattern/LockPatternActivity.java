/*
 * Builds a three-column grid of nine buttons in code. Each tap appends that cell's digit to a
 * shared buffer and disables the button, so a cell counts once per attempt. Confirm hands the
 * buffer to confirmPattern. Under the compare action, it reports whether the buffer matches the
 * char array in EXTRA_PATTERN. Under any other action, it returns the digits in EXTRA_PATTERN once
 * there are at least MIN_CELLS of them; otherwise it resets the grid and stays open.
 */
package com.appzyard.antitheft.lockpattern;

import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyledor.antitheftlocker.R;

/**
 * Pattern screen: cells of a 3x3 grid touched in order, then confirmed. Creates a pattern or
 * compares it with EXTRA_PATTERN.
 */
public class LockPatternActivity extends Activity {

	public static final String ACTION_CREATE_PATTERN = "com.appzyard.antitheft.lockpattern.CREATE_PATTERN";
	public static final String ACTION_COMPARE_PATTERN = "com.appzyard.antitheft.lockpattern.COMPARE_PATTERN";
	public static final String EXTRA_PATTERN = "com.appzyard.antitheft.lockpattern.PATTERN";
	/**
	 * Lies above RESULT_FIRST_USER, so it cannot equal RESULT_OK or RESULT_CANCELED; callers read
	 * it as a mismatch.
	 */
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 2;
	private static final int MIN_CELLS = 4;
	/**
	 * Holds the digits in tap order; the cell listeners write to it and confirmPattern reads and
	 * resets it.
	 */
	private StringBuilder touched = new StringBuilder();
	private GridLayout grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		grid = new GridLayout(this);
		grid.setColumnCount(3);
		for(int i=0;i<9;i++){
			final Button cell = new Button(this);
			// Cell i shows digit '1'+i, so with three columns i=6 is '7', the first cell of the
			// third row.
			final char c = (char) ('1' + i);
			cell.setText(String.valueOf(c));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					touched.append(c);
					// A disabled cell cannot be tapped again, so a pattern holds at most nine
					// distinct digits.
					cell.setEnabled(false);
				}
			});
			grid.addView(cell);
		}
		layout.addView(grid);
		Button confirm = new Button(this);
		confirm.setText(R.string.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPattern();
			}
		});
		layout.addView(confirm);
		setContentView(layout);
	}

	private void confirmPattern(){
		char[] pattern = touched.toString().toCharArray();
		if(ACTION_COMPARE_PATTERN.equals(getIntent().getAction())){
			// No length rule applies here; a missing extra makes Arrays.equals false, and "7145"
			// against a stored "7415" gives RESULT_FAILED.
			setResult(Arrays.equals(pattern, getIntent().getCharArrayExtra(EXTRA_PATTERN)) ? RESULT_OK : RESULT_FAILED);
		}else if(pattern.length < MIN_CELLS){
			// Too short: the cells are cleared for another try.
			Toast.makeText(this, R.string.pattern_too_short, Toast.LENGTH_SHORT).show();
			touched.setLength(0);
			// Re-enables every cell disabled by earlier taps, so the next attempt starts from a
			// full grid.
			for(int i=0;i<grid.getChildCount();i++){
				grid.getChildAt(i).setEnabled(true);
			}
			return;
		}else{
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
		}
		// Reached after a comparison or a long enough new pattern; the too-short branch returned
		// before it.
		finish();
	}
}
