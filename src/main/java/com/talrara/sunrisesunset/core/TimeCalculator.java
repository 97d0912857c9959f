/*
 * Shows sunrise, sunset and twilight details for one date and place, and lets the user change
 * either one. onCreate takes the date (in milliseconds) and the Address from the saved state or
 * from the launching intent. onResume then calls update, which builds a new Calculator from that
 * date and the address's latitude and longitude, and fills the buttons and the text view. The date
 * picker and the location dialog write to the shared mCurrentDate and mCurrentAddress and call
 * update again. onSaveInstanceState stores both values under the keys that onCreate looks for.
 */
package com.talrara.sunrisesunset.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrara.sunrisesunset.core.calc.Calculator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeCalculator extends Activity {
	private Calculator mCalc;
	private Date mCurrentDate;
	private Address mCurrentAddress;
	private Geocoder mGeocoder;
	private SimpleDateFormat mDateFormat;
	private Calendar mCalendar;
	
	private EditText mSpecificLoc;
	
	private LinearLayout mMainBackground;
	
	private Button mChangeDateButton;
	private Button mChangeLocButton;
	
	private TextView mNerdText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_time);
		
		Bundle input;
		// The saved state is used only when it holds both keys. Otherwise the launching intent's
		// extras must supply CURRENT_TIME in milliseconds and ADDRESS as an Address parcel.
		if(savedInstanceState != null && savedInstanceState.containsKey(SunriseSunset.CURRENT_TIME) && savedInstanceState.containsKey(SunriseSunset.ADDRESS))
			input = savedInstanceState;
		else
			input = getIntent().getExtras();
		
		// initMembers has to run before anything reads the date or address. The first update waits
		// for onResume, after the views from initViews exist.
		initMembers(input);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume rebuilds the Calculator, so the display is refreshed from the current date
		// and address every time the screen returns.
		update();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are the ones onCreate checks, so a recreated instance restores the user's
		// chosen date and place instead of the intent's.
		outState.putLong(SunriseSunset.CURRENT_TIME, mCurrentDate.getTime());
		outState.putParcelable(SunriseSunset.ADDRESS, mCurrentAddress);
		super.onSaveInstanceState(outState);
	}
	
	public void goBack(View v)
	{
		finish();
	}
	
	private void initViews()
	{ 
		mMainBackground = (LinearLayout) findViewById(R.id.mainBackground);
		// The background resource is read from the intent only and is never saved, so it is
		// re-applied from the intent after recreation.
		if(getIntent().hasExtra(SunriseSunset.BACKGROUND))
			mMainBackground.setBackgroundResource(getIntent().getExtras().getInt(SunriseSunset.BACKGROUND));
		
		mChangeDateButton = (Button) findViewById(R.id.changeDateButton);
		
		mChangeLocButton = (Button) findViewById(R.id.changeLocButton);
		
		mNerdText = (TextView) findViewById(R.id.nerdText);
	}
	
	private void initMembers(Bundle input)
	{		
		mDateFormat = new SimpleDateFormat("EEE MMM dd, yyyy");
		// No null check is done here; update later calls methods on this address directly.
		mCurrentAddress = input.getParcelable(SunriseSunset.ADDRESS);
		mCurrentDate = new Date(input.getLong(SunriseSunset.CURRENT_TIME));
		mGeocoder = new Geocoder(TimeCalculator.this);
		// mCalendar is shared by changeDate and the date listener. changeDate loads it with
		// mCurrentDate first, so a picked date replaces only the year, month and day and keeps the
		// time of day.
		mCalendar = Calendar.getInstance();
	}
	
	private void update()
	{
		// A missing or empty locality or admin area shows as "?", so the button reads like "?, ?"
		// when the geocoder gave neither.
		String locality = mCurrentAddress.getLocality() != null && mCurrentAddress.getLocality().length() > 0 ? mCurrentAddress.getLocality() : "?";
		String adminArea = mCurrentAddress.getAdminArea() != null && mCurrentAddress.getAdminArea().length() > 0 ? mCurrentAddress.getAdminArea() : "?";
		mChangeLocButton.setText(locality + ", " + adminArea);
		mChangeDateButton.setText(mDateFormat.format(mCurrentDate));
		// Each update makes a new Calculator, which computes all event times in its constructor.
		mCalc = new Calculator(TimeCalculator.this, mCurrentDate, mCurrentAddress.getLatitude(), mCurrentAddress.getLongitude());
		mNerdText.setText(mCalc.generateNerdModeInfo());
	}
	
	private DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// MONTH is zero-based in both DatePicker and Calendar, so monthOfYear can be passed
			// through unchanged.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			mCurrentDate = new Date(mCalendar.getTimeInMillis());
			
			update();
		}
	};
	
	private DialogInterface.OnClickListener mLocPickerListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative button also routes to this listener; any button other than positive
			// does nothing, and the dialog just closes.
			if(which == AlertDialog.BUTTON_POSITIVE)
			{
				boolean locationResolved = false;
				String where = mSpecificLoc.getText().toString();
				
				try
				{
					// Only the first match is requested. An empty list and any exception are both
					// treated as unresolved, and mCurrentAddress stays as it was.
					List<Address> addrs = mGeocoder.getFromLocationName(where, 1);
					
					if(addrs.size() > 0)
					{
						mCurrentAddress = addrs.get(0);
						locationResolved = true;
					}
				}
				catch (Exception e) {}
				
				if(!locationResolved)
					Toast.makeText(TimeCalculator.this, getText(R.string.resolve_loc_failed), Toast.LENGTH_SHORT).show();
				else
					update();
			}
		}
	};
	
	public void changeLoc(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_loc);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout = inflater.inflate(R.layout.location_picker_layout, null);
		// A new field is inflated for each dialog, and the listener reads whichever one belongs to
		// the dialog opened last.
		mSpecificLoc = (EditText) inflatedLayout.findViewById(R.id.specificLoc);
		
		builder.setPositiveButton(R.string.ok, mLocPickerListener);
		builder.setNegativeButton(R.string.cancel, mLocPickerListener);
		builder.setView(inflatedLayout);
		
		builder.create().show();
	}
	
	public void changeDate(View v)
	{
		// Seeds the picker with the current date and prepares mCalendar for the listener.
		mCalendar.setTime(mCurrentDate);
		new DatePickerDialog(TimeCalculator.this, mDatePickerListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
