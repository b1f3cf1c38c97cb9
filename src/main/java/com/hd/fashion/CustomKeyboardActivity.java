/*
 * Edits a single text value with either the system soft keyboard or an in-app KeyboardView layout,
 * and returns the result to the caller. The chosen layout position is stored as an int preference.
 * On the first launch no value is stored (-1), so the choice dialog opens; later launches apply
 * the stored position. applyLanguage is the hub: it picks a layout, shows or hides the
 * CustomKeyboardView, attaches KeyboardActionHandler to turn key presses into edits, and swaps the
 * EditText touch listener. The done button returns the text with RESULT_OK, and back returns
 * RESULT_CANCELED.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.customkeyboard.CustomKeyboardView;
import com.android.customkeyboard.KeyboardUtils;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppConstants;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.ClipboardHelper;
import com.syteria.name.photo.editor.util.Logger;

public class CustomKeyboardActivity extends AppCompatActivity
{

	/**
	 * Layout most recently built by applyLanguage. The page-switch keys in KeyboardActionHandler
	 * build their own layouts and do not update this field.
	 */
	public Keyboard keyboard;
	private CustomKeyboardView keyboardView;
	private EditText editText;
	private final String tag = getClass().getSimpleName();
	/**
	 * Starting text from the launch intent's editor_text_arg extra; it stays at its empty default
	 * when the extra is absent.
	 */
	private String editorText = "";

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_keyboard);

		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		if (getIntent() != null && getIntent().getExtras() != null)
			if (getIntent().getExtras().containsKey("editor_text_arg"))
				editorText = getIntent().getExtras().getString("editor_text_arg");

		editText = findViewById(R.id.meditText);

		editText.setTypeface(AppUtils.loadAppTypeface(asActivity()));

		keyboardView = findViewById(R.id.keyboardView);


		// Failures while filling the field are only printed, so the activity still opens with
		// whatever text was set.
		try {
			editText.setText(editorText);

			int location;
			location = editText.length();
			// move the cursor to the end of the text
			Selection.setSelection(editText.getText(), location);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// While a gesture is on the field, this stops the parent from intercepting touches so the
		// field can scroll its own text, and it releases that hold on ACTION_UP. Returning false
		// lets the EditText handle the event normally. applyLanguage later replaces this listener.
		editText.setOnTouchListener((v, event) -> {
			if (v.getId() == R.id.meditText) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			return false;
		});
		findViewById(R.id.img_language_setting).setOnClickListener(languageClickListener);
		findViewById(R.id.img_text_done).setOnClickListener(doneClickListener);
		findViewById(R.id.img_paste_clip_board).setOnClickListener((view) -> {
			pasteFromClipboard(view);
		});

		// -1 is returned only when nothing has been saved, so it marks a first launch. Otherwise
		// the saved position is read again and applied at once.
		if(AppUtils.getIntPref(asActivity(), AppConstants.languageSwitchPositionKey,-1)==-1) {
			showLanguageDialog();
		}else {
			switchLangPosition=AppUtils.getIntPref(asActivity(), AppConstants.languageSwitchPositionKey,0);
			applyLanguage();
		}


	}

	/**
	 * onResume runs after onCreate, so a custom keyboard shown by applyLanguage during creation is
	 * hidden here. It stays hidden until a touch on the field runs applyLanguage again through
	 * onEditTouch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		keyboardView.setVisibility(View.GONE);
	}

	/**
	 * Returns the edited text under the edit_text_path extra and closes the activity; an exception
	 * is logged and the activity stays open.
	 */
	View.OnClickListener doneClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try {
				String text = editText.getText().toString();
				Logger.logWarning(tag, "YouEditTextValue::" +
					editText.getText().toString());
				Intent resultIntent = new Intent();
				resultIntent.putExtra("edit_text_path", text);
				setResult(RESULT_OK, resultIntent);
				finish();
			}catch (Exception e)
			{
				Logger.logException(e);
			}
		}
	};

	View.OnClickListener languageClickListener = (view)->onLanguageImageClick(view);


	private void onLanguageImageClick(View view) {
		showLanguageDialog();
	}

	/**
	 * Appends clipboard text at the end of the field, not at the caret, then moves the caret after
	 * it. Null or empty clipboard text leaves the field unchanged.
	 */
	private void pasteFromClipboard(View clipboardImage)
	{
		try {
			ClipboardHelper clipboardHelper = new ClipboardHelper();
			String clipText = clipboardHelper.getClipboardText(asActivity());
			if(clipText!=null&&clipText.length()!=0)
			{
				editText.append(clipText);
				int location = editText.length();
				Selection.setSelection(editText.getText(), location);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Touch handler used while a custom layout is active. It re-applies the layout on every event,
	 * then on ACTION_UP maps the touch point to a character offset and places the caret there.
	 * Returning true consumes the event, so the EditText's own touch handling does not run.
	 */
	private boolean onEditTouch(View v, MotionEvent event) {

		applyLanguage();
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_UP:
				float x = event.getX() - editText.getTotalPaddingLeft();
				// Touch coordinates are view-relative, and taking off the padding and adding the
				// scroll offsets converts them to layout coordinates.
				int y = (int) (event.getY() - editText.getTotalPaddingTop() + editText.getScrollY());
				x += editText.getScrollX();
				Layout layout = ((EditText) v).getLayout();

				// Example: a touch at x=50 with 10 px of left padding and no horizontal scroll
				// gives x=40. getOffsetForHorizontal turns that into the nearest character offset
				// on the line found from y.
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);
				// An offset of 0 leaves the current selection where it was.
				if (offset > 0) {
					editText.setSelection(offset);
				}

				editText.setCursorVisible(true);

				break;

		}
		return true;
	}



	private void showSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(editText, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The slide-in animation plays only when the view is hidden, so the repeated applyLanguage
	 * calls from touch events don't replay it.
	 */
	private void showKeyboardView() {
		if (keyboardView.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(asActivity(),

				R.anim.slide_from_bottom);
			keyboardView.animateIn(animation);
		}
	}




	/**
	 * Saves the chosen dialog index so the next launch skips the first-run dialog, then applies it
	 * and closes the dialog.
	 */
	private void onLanguageSelected(DialogInterface dialog, int selectedIndex) {
		switchLangPosition=selectedIndex;
		AppUtils.saveIntPref(asActivity(), AppConstants.languageSwitchPositionKey, switchLangPosition);
		applyLanguage();
		if (dialog != null)
			dialog.dismiss();

	}

	/**
	 * Index into R.array.switchLangArr: 0 uses the system keyboard, and 1 to 6 each select one
	 * in-app layout in applyLanguage.
	 */
	int switchLangPosition=0;

	/**
	 * The current position is pre-checked. Choosing an item applies it at once, with no confirm
	 * button.
	 */
	public void showLanguageDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(asActivity());
			builder.setTitle(getString(R.string.select_dictionary));
			builder.setSingleChoiceItems(R.array.switchLangArr, switchLangPosition, (dialog, selectedIndex) -> {
				onLanguageSelected(dialog, selectedIndex);
			});
			builder.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Hides the system keyboard for the field's window so it doesn't sit over the in-app
	 * KeyboardView.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(
				editText.getWindowToken(), 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void applyLanguage() {
		Logger.logWarning(tag,"switchLangSelectedPosition::"+switchLangPosition);
		keyboardView.setPreviewEnabled(false);
		if (switchLangPosition != 0) {
			hideSoftKeyboard(asActivity());
			if (switchLangPosition == 1) {
				keyboard = new Keyboard(asActivity(), R.xml.kbd_hin1);
				showKeyboardView();
				keyboardView.setVisibility(View.VISIBLE);
				keyboardView.setKeyboard(keyboard);
			} else if (switchLangPosition == 2) {
				if(KeyboardUtils.isFontSupported(asActivity(),"ગુજરાતી")) {
					keyboard = new Keyboard(asActivity(), R.xml.kbd_guj1);
					showKeyboardView();
					keyboardView.setVisibility(View.VISIBLE);
					keyboardView.setKeyboard(keyboard);
				}else {
					KeyboardUtils.showMessageDialog(asActivity(),getResources().getString(R.string.app_name),"Gujarati keyboard is not supported by your device");
					switchLangPosition=0;
					AppUtils.saveIntPref(asActivity(), AppConstants.languageSwitchPositionKey, switchLangPosition);
					keyboard = new Keyboard(asActivity(), R.xml.kbd_hin1);
					keyboardView.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(editText, 0);
					}


					editText.setOnTouchListener(null);
					return;
				}
			} else if (switchLangPosition == 3) {
				keyboard = new Keyboard(asActivity(), R.xml.kbd_mar1);
				showKeyboardView();
				keyboardView.setVisibility(View.VISIBLE);
				keyboardView.setKeyboard(keyboard);

			} else if (switchLangPosition == 4) {
				keyboard = new Keyboard(asActivity(), R.xml.kbd_knd1);
				showKeyboardView();
				keyboardView.setVisibility(View.VISIBLE);
				keyboardView.setKeyboard(keyboard);

			} else if (switchLangPosition == 5) {
				keyboard = new Keyboard(asActivity(), R.xml.kbd_tam1);
				showKeyboardView();
				keyboardView.setVisibility(View.VISIBLE);
				keyboardView.setKeyboard(keyboard);

			} else if (switchLangPosition == 6) {

				if(KeyboardUtils.isFontSupported(asActivity(),"\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40 \u0a26\u0a47")) {
				   keyboard = new Keyboard(asActivity(), R.xml.kbd_punj1);
				   showKeyboardView();
				   keyboardView.setVisibility(View.VISIBLE);
				   keyboardView.setKeyboard(keyboard);

			   }else
				{
					KeyboardUtils.showMessageDialog(asActivity(),getResources().getString(R.string.app_name),"Punjabi keyboard is not supported by your device");
					switchLangPosition=0;
					AppUtils.saveIntPref(asActivity(), AppConstants.languageSwitchPositionKey, switchLangPosition);
					keyboard = new Keyboard(asActivity(), R.xml.kbd_hin1);
					keyboardView.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(editText, 0);
					}

					editText.setOnTouchListener(null);
					return;
				}


			}

			// Reached after each successful branch: a fresh handler is attached on every call, and
			// touches on the field are routed through onEditTouch.
			KeyboardActionHandler keyboardActionHandler = new KeyboardActionHandler(asActivity(), editText, keyboardView);
			keyboardView.setOnKeyboardActionListener(keyboardActionHandler);
			editText.setOnTouchListener((v, event) -> onEditTouch(v, event));

		} else {
			keyboardView.setVisibility(View.GONE);
			editText.requestFocus();

			editText.postDelayed(()->showSoftKeyboard(),200L);
			editText.setOnTouchListener(null);
		}

	}



	/**
	 * Returns this activity wherever a Context or Activity is needed.
	 */
	public AppCompatActivity asActivity() {
		return this;
	}


	@Override
	public void onBackPressed()
	{
		// Marks the result as cancelled so the caller can tell back apart from done.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Key listener for the in-app KeyboardView: text keys arrive through onText, delete and enter
	 * are forwarded as key events, and negative codes swap the layout page.
	 */
	private class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener
	{

		EditText editText;
		CustomKeyboardView keyboardView;
		private final Activity activity;

		KeyboardActionHandler(Activity activity, EditText editText, CustomKeyboardView keyboardView)
		{
			this.activity = activity;
			this.editText = editText;
			this.keyboardView = keyboardView;
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes)
		{
			switch (primaryCode)
			{
				case KeyEvent.KEYCODE_DEL:
				case KeyEvent.KEYCODE_ENTER:
					// forward delete and enter as key events
					long eventTime;
					KeyEvent event;
					eventTime = System.currentTimeMillis();

					// Only ACTION_DOWN is sent; the activity dispatches it to its focused view,
					// the EditText, which deletes or inserts a line break.
					event = new KeyEvent(eventTime, eventTime,
						KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
					activity.dispatchKeyEvent(event);

					break;
				// custom key codes that switch between keyboard pages
				case -107:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin1));
					break;
				case -106:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_hin2));
					break;
				case -109:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj1));
					break;

				case -108:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_guj2));
					break;
				case -110:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar2));
					break;
				case -111:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_mar1));
					break;
				case -113:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd1));
					break;
				case -112:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_knd2));
					break;

				case -115:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam1));
					break;

				case -114:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_tam2));
					break;

				case -117:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj1));
					break;

				case -116:
					keyboardView.setKeyboard(new Keyboard(activity, R.xml.kbd_punj2));
					break;
			}
		}

		/**
		 * Press, release and swipe callbacks are required by the interface and are left empty.
		 */
		@Override
		public void onPress(int primaryCode)
		{

		}

		@Override
		public void onRelease(int primaryCode)
		{

		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onText(CharSequence text)
		{
			// Inserts at the selection end and puts the caret after the inserted text. For
			// example, text abc with the caret at 1 and input x gives axbc with the caret at 2. A
			// selected range is kept, not replaced.
			int position = editText.getSelectionEnd();
			String first = editText.getText().toString().substring(0, position);
			String second = editText.getText().toString().substring(position);
			editText.setText(first + text + second);
			editText.setSelection(position + text.length());
		}

		@Override
		public void swipeLeft()
		{

		}

		@Override
		public void swipeRight()
		{

		}

		@Override
		public void swipeDown()
		{

		}

		@Override
		public void swipeUp()
		{

		}

	}
}
