/*
 * Builds the native dialogs a hybrid page asks for: plain and callback alerts, text prompts, a
 * bottom-anchored action sheet, a progress spinner, and date, time or combined date-and-time
 * pickers. Each builder reads a parameter object and applies title and message only when they are
 * non-empty. Button labels are mapped to click listeners that report a 1-based index through
 * ChoiceCallback. Alert, prompt and progress dialogs are returned unshown, while the action sheet
 * and the pickers are shown here. The combined picker chains a date dialog into a time dialog and
 * carries the chosen date between them in three static fields.
 */
package app.hybrid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TimePicker;

import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lint checks for deprecated calls, newer API levels and the locale-less SimpleDateFormat are
 * silenced for the whole class.
 */
@SuppressWarnings("deprecation")
@SuppressLint({  "NewApi", "SimpleDateFormat" })
public class DialogFactory {
	// Builds a one-button notice. The button uses the given label only when exactly one label is
	// supplied; with none, or with two or more, it uses a fixed default label. The button has no
	// listener, so a tap just closes the dialog and nothing is reported back.
	public static Dialog createAlertDialog(final UIAlertParam param,final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		if (!TextUtils.isEmpty(param.title)) {
			alertDialogBuilder.setTitle(param.title);
		}
		if (!TextUtils.isEmpty(param.msg)) {
			alertDialogBuilder.setMessage(param.msg);
		}
		
		List<String> buttons = param.buttons;
		if (buttons != null && buttons.size() == 1) {
			alertDialogBuilder.setPositiveButton(buttons.get(0), null);
		} else {
			alertDialogBuilder.setPositiveButton("确定", null);
		}

		Dialog dialog = alertDialogBuilder.create();
		// A tap outside the dialog does not close it, but the cancelable default is left as is, so
		// the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	// Maps one to three labels onto the dialog's button slots and reports which one was tapped as
	// its 1-based position in the label list, not as Android's which constant. For example, with
	// labels [No, Maybe, Yes], No goes to the negative slot and reports 1, Maybe goes to neutral
	// and reports 2, and Yes goes to positive and reports 3. Four or more labels match no branch,
	// so the dialog gets no buttons.
	public static Dialog createAlertDialogWithCallback(
			final UIAlertParam param,
			final Context context,
			final ChoiceCallback choiceCallback) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		if (!TextUtils.isEmpty(param.title)) {
			alertDialogBuilder.setTitle(param.title);
		}
		if (!TextUtils.isEmpty(param.msg)) {
			alertDialogBuilder.setMessage(param.msg);
		}
		
		List<String> buttons = param.buttons;
		// A null or empty list falls back to two fixed default labels, which then take the
		// two-button path below. The caller's list is not modified because a new list is built.
		if(buttons == null || buttons.size() == 0) {
			buttons = new ArrayList<String>();
			buttons.add("取消");
			buttons.add("确定");
		}
		
		// A single label sits in the neutral slot and reports 1, the same index a first button
		// reports in the other layouts.
		if (buttons.size() == 1) {
			alertDialogBuilder.setNeutralButton(buttons.get(0),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(1);
						}
					});
		}

		// With two labels, the first goes to the negative slot and the second to the positive
		// slot, so the platform's usual left-to-right order matches list order.
		if (buttons.size() == 2) {
			alertDialogBuilder.setNegativeButton(buttons.get(0),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(1);
						}
					});

			alertDialogBuilder.setPositiveButton(buttons.get(1),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(2);

						}
					});
		}

		if (buttons.size() == 3) {
			alertDialogBuilder.setNegativeButton(buttons.get(0),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(1);
						}
					});
			alertDialogBuilder.setNeutralButton(buttons.get(1),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(2);
						}
					});
			alertDialogBuilder.setPositiveButton(buttons.get(2),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(3);
						}
					});
		}
		
		Dialog dialog = alertDialogBuilder.create();
		// Closing the dialog with the back key runs none of these listeners, so ChoiceCallback is
		// only called for button taps.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	
	// Uses the same button mapping as the callback alert, with a fresh EditText as the dialog's
	// content. The typed text is not returned here; it reaches the caller only through the
	// supplied TextWatcher, while the button choice arrives through ChoiceCallback. Unlike the
	// alert, a single label matches no branch here and leaves the prompt without buttons.
	public static Dialog createPromptDialog(
			final UIPromptParam param,
			final Context context,
			final ChoiceCallback choiceCallback,
			final TextWatcher watcher) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		if (!TextUtils.isEmpty(param.title)) {
			alertDialogBuilder.setTitle(param.title);
		}
		if (!TextUtils.isEmpty(param.msg)) {
			alertDialogBuilder.setMessage(param.msg);
		}
		
		EditText editText = new EditText(context);
		alertDialogBuilder.setView(editText);
		// The watcher is attached before setText below, so a preset text is delivered to it as a
		// change too.
		editText.addTextChangedListener(watcher);
		// Input type and preset text are applied only when a type is given. A type of text, or any
		// type not listed, keeps the default plain input. With no type, param.text is never placed
		// in the field.
		if(!TextUtils.isEmpty(param.type)) {
			if(!param.type.equals("text")) {
				if(param.type.equals("password")) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if(param.type.equals("number")) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if(param.type.equals("email")) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if(param.type.equals("url")) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_URI);
				}
			}
			editText.setText(param.text);
		}
				
		List<String> buttons = param.buttons;
		if(buttons == null || buttons.size() == 0) {
			buttons = new ArrayList<String>();
			buttons.add("取消");
			buttons.add("确定");
		}

		if (buttons.size() == 2) {
			alertDialogBuilder.setNegativeButton(buttons.get(0),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(1);
						}
					});

			alertDialogBuilder.setPositiveButton(buttons.get(1),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(2);

						}
					});
		}

		if (buttons.size() == 3) {
			alertDialogBuilder.setNegativeButton(buttons.get(0),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(1);
						}
					});
			alertDialogBuilder.setNeutralButton(buttons.get(1),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(2);
						}
					});
			alertDialogBuilder.setPositiveButton(buttons.get(2),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							choiceCallback.onChoice(3);
						}
					});
		}
		Dialog dialog = alertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	
	// Stacks, from top to bottom, an optional red destructive button, a list of action labels, and
	// an optional spacer followed by a cancel button, all in one vertical layout. The dialog is
	// then shown pinned to the bottom of the window. List taps go to the item listener with their
	// position. Both standalone buttons share clickListener and carry their own title as the view
	// tag, so a single listener can tell them apart through getTag().
	public static AlertDialog createActionSheet(final UIActionSheetParam param, final Context context, 
			AdapterView.OnItemClickListener listener,
			View.OnClickListener clickListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		if (!TextUtils.isEmpty(param.title)) {
			alertDialogBuilder.setTitle(param.title);
		}
		
		if(!TextUtils.isEmpty(param.destructiveTitle)) {
			Button deleteButton = new Button(context);
			deleteButton.setText(param.destructiveTitle);
			deleteButton.setTextColor(Color.WHITE);
			deleteButton.setOnClickListener(clickListener);
			StateListDrawable bgSelector = new StateListDrawable();
			// State order matters: StateListDrawable picks the first matching state, so the
			// pressed grey must come before the empty catch-all state.
			bgSelector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable( Color.rgb(222, 222, 222)));
			bgSelector.addState(new int[] { }, new ColorDrawable(Color.RED));
			deleteButton.setBackground(bgSelector);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Height is a raw 150 pixels rather than dp, so the button's physical size varies with
			// screen density; the spacer below is likewise a raw 20 pixels.
			layoutParams.height = 150;
			deleteButton.setLayoutParams(layoutParams);
			deleteButton.setTag(param.destructiveTitle);
			ll.addView(deleteButton);
		}
		
		// param.buttons is dereferenced without a null check, so the param must carry a list. An
		// empty list simply omits the ListView.
		if(param.buttons.size() > 0) {
			ListView  actionLv = new ListView(context);
			actionLv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ArrayAdapter<String> adapter = new ArrayAdapter<String> (context, android.R.layout.simple_list_item_1, param.buttons);
			actionLv.setAdapter(adapter);
			actionLv.setOnItemClickListener(listener);
			ll.addView(actionLv);	
		}
		
		if(!TextUtils.isEmpty(param.cancelTitle)) {
			View view = new View(context);
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20));
			view.setBackgroundColor(Color.WHITE);
			alertDialogBuilder.setView(view);
			//设置点击效果
			StateListDrawable bgSelector = new StateListDrawable();
			bgSelector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable( Color.rgb(222, 222, 222)));
			bgSelector.addState(new int[] { }, new ColorDrawable(Color.WHITE));
			
			Button cancelButton = new Button(context);
			cancelButton.setText(param.cancelTitle);
			cancelButton.setBackground(bgSelector);
			cancelButton.setTag(param.cancelTitle);
			cancelButton.setOnClickListener(clickListener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.height = 150;
			cancelButton.setLayoutParams(layoutParams);
			// The spacer is added just above the cancel button, separating it from the list or the
			// destructive button.
			ll.addView(view);
			ll.addView(cancelButton);
		}
		alertDialogBuilder.setView(ll);
	
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Gravity is set on the window before show, so the sheet opens anchored to the screen
		// bottom, and the caller gets back a dialog that is already visible.
		Window win = alertDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		alertDialog.show();
		return alertDialog;
	}
	
	// Returns a spinner dialog that has not been shown yet; the caller sets any message and calls
	// show.
	public static ProgressDialog createProgressDialog(Context context) {
		return new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}
	
	
	// Parses param.date with the pattern yyyy-MM-dd HH:mm in the default time zone to seed the
	// pickers. If the date is empty or fails to parse, the current time is used instead. The
	// dialog is chosen by param.type, which must be non-null. For date or time, a single dialog is
	// shown using the caller's listener. For date_time, a date dialog opens a time dialog once
	// set, and DateTimeCallback then receives all five fields. Any other type shows nothing.
	public static void showDatePicker(final UIDatePickerParam param, final Context context, 
			DatePickerDialog.OnDateSetListener dateListener, 
			TimePickerDialog.OnTimeSetListener timeListener,
			final DateTimeCallback callback) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		if(!TextUtils.isEmpty(param.date)) {
			try {
				date = simpleDateFormat.parse(param.date);
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
		} else {
			date = new Date();
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so March is passed as 2, and every listener and callback here
		// receives the month in that same 0-based form.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		if(param.type.equals("date")) {
			final DatePickerDialog datePickerDialog = new DatePickerDialog(context, 
					AlertDialog.THEME_HOLO_LIGHT,
					dateListener, year, month, day);
			if (!TextUtils.isEmpty(param.title)) {
				datePickerDialog.setTitle(param.title);
			}
			datePickerDialog.show();
		} else if(param.type.equals("time")) {
			TimePickerDialog timePickerDialog = new TimePickerDialog(context, 
					AlertDialog.THEME_HOLO_LIGHT,
					timeListener, hour, minute, true);
			if (!TextUtils.isEmpty(param.title)) {
				timePickerDialog.setTitle(param.title);
			}
			timePickerDialog.show();
		} else if(param.type.equals("date_time")){
			DatePickerDialog dateTimePickerDialog = new DatePickerDialog(context, 
					AlertDialog.THEME_HOLO_LIGHT, 
					new DatePickerDialog.OnDateSetListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The chosen date is held in the class-wide static fields until the
							// time listener fires. Those fields are shared by every date_time
							// picker opened through this class.
							pickedYear = year;
							pickedMonth = monthOfYear;
							pickedDay = dayOfMonth;
							// The time dialog is seeded with the hour and minute parsed from
							// param.date, and is not affected by the date just chosen.
							TimePickerDialog timePickerDialog = new TimePickerDialog(context, 
									AlertDialog.THEME_HOLO_LIGHT, 
									new TimePickerDialog.OnTimeSetListener() {
										
										@Override
										public void onTimeSet(TimePicker view, int hourOfDay,
												int minute) {
											// The boxed fields are unboxed into the callback's int
											// parameters, so this relies on onDateSet having
											// filled them first.
											callback.onDateTimeSet(pickedYear, pickedMonth, pickedDay, hourOfDay, minute);
											// The fields are cleared after the callback so a later
											// flow starts without a stale date. If the time dialog
											// is cancelled instead, they keep the last date until
											// the next onDateSet overwrites them.
											pickedYear = null;
											pickedMonth = null;
											pickedDay = null;
										}
									}, hour, minute, true);
							timePickerDialog.show();
						}
					}, year, month, day);
			
			if (!TextUtils.isEmpty(param.title)) {
				dateTimePickerDialog.setTitle(param.title);
			}
			dateTimePickerDialog.show();;
		}
	}
	// Receives the final date and time; the month is 0-based as in Calendar and the hour is 0 to
	// 23.
	public interface DateTimeCallback {
		public void onDateTimeSet(int pickedYear, int pickedMonth, int pickedDay, int hourOfDay, int minute);
	}
	
	// Year chosen in the first step of a date_time flow. It is a boxed Integer so it can be
	// cleared to null between flows.
	private static Integer pickedYear;

	private static Integer pickedMonth;

	private static Integer pickedDay;
	
	// Receives the 1-based position of the tapped button in the label list, as described for each
	// builder.
	public interface ChoiceCallback {
		public void onChoice(int index);
	}
}
