/*
 * Builds a labelled text field from XML: the constructor inflates a layout holding a label and an
 * EditText, then configures both from LabelEdit styleable attributes, and throws when no
 * attributes are given. Typing is shaped by a chain of input filters chosen from the input type,
 * the space-removal flag and the maximum length. A text watcher keeps a has-value flag and reports
 * it to a registered listener on each change. The public methods mostly forward to the inner
 * EditText, which setupEditText assigns during construction, so it is set before any of them can
 * run.
 */
package com.smart.framework.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.ezlife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 输入框组件 包括标签名字和输入框
 */
public class LabelEdit extends FrameLayout implements View.OnClickListener {

	/**
	 * Inner field found in the inflated layout; every public accessor reads or changes this view.
	 */
	private EditText editText;
	private View.OnClickListener outerClickListener;
	/**
	 * Updated by the text watcher only while a listener is registered, so it can lag the text
	 * until getLabelEditHasValue recomputes it.
	 */
	private boolean hasValue = false;
	private OnLabelEditHasValueListener hasValueListener;

	/**
	 * Values of the labelEditInputType attribute, mapped to Android input types and filters in
	 * setupEditText.
	 */
	public static final int INPUT_TYPE_TEXT = 1;
	public static final int INPUT_TYPE_NUMBER = 2;
	public static final int INPUT_TYPE_PASSWORD = 3;
	public static final int INPUT_TYPE_NONE = 4;
	public static final int INPUT_TYPE_FILTERED = 5;
	public static final int INPUT_TYPE_EMAIL = 6;
	/**
	 * Max-length value meaning no LengthFilter is added; it is also the attribute's default.
	 */
	public static final int NO_LENGTH_LIMIT = -1;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Without a listener nothing is stored or reported, so hasValue keeps its old value.
			if (LabelEdit.this.hasValueListener != null) {
				if (!TextUtils.isEmpty(arg0.toString())) {
					LabelEdit.this.hasValue = true;
				} else {
					LabelEdit.this.hasValue = false;
				}
				// Fires after every edit, including setText calls, with true for any non-empty
				// text, even a single character.
				LabelEdit.this.hasValueListener
						.onLabelEditHasValue(LabelEdit.this.hasValue);
			}
		}
	};

	public LabelEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public LabelEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	/**
	 * 初始化所有属性
	 */
	@SuppressLint("InflateParams")
	private void initAttributes(Context context, AttributeSet attrs) {
		// Configuration depends entirely on attributes, and only the XML-inflation constructors
		// exist, so a null attribute set stops construction here.
		if (attrs == null) {
			throw new RuntimeException(getResources().getString(
					R.string.attr_not_null));
		}

		// Hide label defaults to true, so the label shows only when that attribute is set to
		// false.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LabelEdit);
		// Inflated with no parent and then added, so the frame wraps the layout's root view.
		View root = LayoutInflater.from(context).inflate(
				R.layout.view_lable_text_selector, null);

		addView(root);

		// 绑定标签控件
		bindLabel(root, a.getString(R.styleable.LabelEdit_labelEditLabel),
				a.getBoolean(R.styleable.LabelEdit_labelEditHideLabel, true));

		// 绑定输入框控件
		setupEditText(root, a.getInt(R.styleable.LabelEdit_labelEditInputType, INPUT_TYPE_TEXT),
				a.getInt(R.styleable.LabelEdit_labelEditMaxLength, NO_LENGTH_LIMIT),
				a.getBoolean(R.styleable.LabelEdit_labelEditCanInput, true),
				a.getString(R.styleable.LabelEdit_labelEditHint),
				a.getBoolean(R.styleable.LabelEdit_labelEditClearBackground, false),
				a.getBoolean(R.styleable.LabelEdit_labelEditRemoveSpace, true));

		// Recycled after all values are read; the typed array must not be used after this.
		a.recycle();
	}

	/**
	 * 绑定标签名字
	 */
	private TextView bindLabel(View view, String labelText, boolean hideLabel) {
		TextView labelView = (TextView) view.findViewById(R.id.label_text);
		// The text is still set when the label is hidden, so showing it later needs only a
		// visibility change.
		if (hideLabel) {
			labelView.setVisibility(View.GONE);
		}
		labelView.setText(labelText);
		return labelView;
	}

	/**
	 * 绑定输入框
	 * 
	 * @param clearBackground
	 *            是否需要去除输入框默认背景色
	 */
	private EditText setupEditText(View view, int inputType, int maxLength,
			boolean canInput, String hint, boolean clearBackground,
			boolean isNeedRemoveSpace) {
		this.editText = (EditText) view.findViewById(R.id.label_edit_text);
		// Registered before the hint and filters are applied, so every later change, including
		// programmatic ones, reaches the watcher.
		this.editText.addTextChangedListener(textWatcher);
		if (!TextUtils.isEmpty(hint)) {
			this.editText.setHint(hint);
		}

		// Removing the background also pins the text to the top of the field.
		if (clearBackground) {
			this.editText.setBackground(null);
			this.editText.setGravity(Gravity.TOP);
		}

		// Filters run in list order, each on the previous one's output: spaces go first, then the
		// character check, then the length cap, so with max length 4 typing "ab cd" leaves "abcd".
		List<InputFilter> filters = new ArrayList<InputFilter>();

		if (isNeedRemoveSpace) {
			filters.add(new SpaceRemovingFilter());
		}

		// Type values outside 1 to 6 match no case and keep the layout's own input type.
		switch (inputType) {
		case INPUT_TYPE_TEXT:
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case INPUT_TYPE_NUMBER:
			this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case INPUT_TYPE_PASSWORD:
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Password fields also get the character whitelist, the same as the filtered type.
			filters.add(new CharacterFilter());
			break;
		case INPUT_TYPE_NONE:
			this.editText.setInputType(InputType.TYPE_NULL);
			break;
		case INPUT_TYPE_FILTERED:
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
			filters.add(new CharacterFilter());
			break;
		case INPUT_TYPE_EMAIL:
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		}

		if (maxLength != NO_LENGTH_LIMIT) {
			filters.add(new InputFilter.LengthFilter(maxLength));
		}

		// When the list is empty the field keeps its existing filters instead of getting an empty
		// array.
		if (filters.size() > 0) {
			this.editText.setFilters(filters.toArray(new InputFilter[filters
					.size()]));
		}

		// Only ever disables; a true value leaves the enabled state from the layout untouched.
		if (!canInput) {
			this.editText.setEnabled(false);
		}

		return this.editText;
	}

	/**
	 * 设置以密文的形式来显示
	 */
	public void setPasswordInput() {
		// Masks the text again, for example after showPlainText, then puts the cursor after the
		// last character.
		this.editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.moveCursorToEnd();
	}

	/**
	 * 显示明文
	 */
	public void showPlainText() {
		// Changes only the display transformation to show characters unmasked; the input type
		// stays whatever it was.
		this.editText
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		this.moveCursorToEnd();
	}

	/**
	 * @return 输入框内容
	 */
	public String getText() {
		return this.editText.getText().toString();
	}

	/**
	 * 给编辑框设置内容
	 */
	public void setText(String text) {
		this.editText.setText(text);
	}

	/**
	 * 设置是否可编辑
	 */
	public void setOnEnabled(boolean able) {
		// Both the inner field and the frame are switched so their enabled states agree.
		this.editText.setEnabled(able);
		this.setEnabled(able);
	}

	/**
	 * 设置输入框的默认提示
	 */
	public void setHint(String hint) {
		this.editText.setHint(hint);
	}

	/**
	 * @return 输入框默认提示
	 */
	public String getHint() {
		return this.editText.getHint().toString();
	}

	@Override
	public void onClick(View v) {
		// Passes this compound view, not the inner field, so listeners see the LabelEdit as the
		// clicked view.
		if (this.outerClickListener != null) {
			this.outerClickListener.onClick(this);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Attached to the inner field only; the frame itself gets no click listener, and passing
		// null still routes clicks to onClick, which then does nothing.
		this.outerClickListener = l;
		this.editText.setOnClickListener(this);
	}

	/**
	 * 强制把光标定位到尾部
	 */
	public void moveCursorToEnd() {
		CharSequence text = this.editText.getText();
		// The EditText's text is normally an Editable and thus Spannable; any other kind is left
		// alone.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * 设置输入类型
	 */
	public void setInputType(int type) {
		this.editText.setInputType(type);
	}

	/**
	 * 删除光标左边的字符串
	 */
	public void deleteCharBeforeCursor() {
		// Acts only while the field has focus; at cursor 0 nothing is deleted, and with "abc" and
		// the cursor at 2 the range 1 to 2 is removed, leaving "ac".
		if (this.editText.isFocused()) {
			int cursor = this.editText.getSelectionStart();
			if (cursor > 0) {
				this.editText.getText().delete(cursor - 1, cursor);
			}
		}
	}

	/**
	 * 在光标处插入字符串
	 */
	public void insertText(String text) {
		// Inserts at the selection start whenever the field can take focus, even if it does not
		// hold focus now.
		if (this.editText.isFocusable()) {
			int cursor = this.editText.getSelectionStart();
			this.editText.getText().insert(cursor, text);
		}
	}

	/**
	 * 判断输入框是否有值
	 */
	public boolean getLabelEditHasValue() {
		// Reads the field's text, so the answer holds also where no listener keeps hasValue.
		if (this.editText != null) {
			if (!TextUtils.isEmpty(this.editText.getText().toString())) {
				if (!this.hasValue) {
					this.hasValue = true;
				}
			} else {
				this.hasValue = false;
			}
		}
		return this.hasValue;
	}

	/**
	 * Callback fired from the text watcher after each edit with whether the field is non-empty.
	 */
	public interface OnLabelEditHasValueListener {
		public void onLabelEditHasValue(boolean hasValue);
	}

	/**
	 * Setting a listener turns on hasValue tracking in the watcher; passing null turns it off.
	 */
	public void setLabelEditTextWatcherListener(
			OnLabelEditHasValueListener listener) {
		this.hasValueListener = listener;
	}

	/**
	 * Whitelist filter that tests the whole source text, not only start to end, against the
	 * pattern and keeps it only if every character matches; otherwise it drops all of it, so
	 * pasting "ab~cd" inserts nothing.
	 */
	class CharacterFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String allowedChars = "[!@#$%^&*()_=+-0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ]+";
			if (Pattern.compile(allowedChars).matcher(source.toString()).matches()) {
				return source;
			} else {
				return "";
			}
		}
	}

	/**
	 * Strips every space from inserted text, so "a b" arrives as "ab"; other whitespace such as
	 * tabs passes through.
	 */
	class SpaceRemovingFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			return source.toString().replace(" ", "");
		}
	}

	/**
	 * Forwarded to the inner field, so keyboard actions report the EditText rather than this frame
	 * as their view.
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		this.editText.setOnEditorActionListener(l);
	}

	/**
	 * Forwarded to the inner field, which owns the soft keyboard connection.
	 */
	public void setImeOptions(int options) {
		this.editText.setImeOptions(options);
	}
}
