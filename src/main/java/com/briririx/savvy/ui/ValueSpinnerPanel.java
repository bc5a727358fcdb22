package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.SpecialValueKind;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Setter for numeric values, entered either directly in the text box
 * (optionally with the keypad) or with the round stepper buttons.
 */
public class ValueSpinnerPanel extends ParameterEditorPanel
    implements KeypadListener, ActionListener, FocusListener, ChangeListener {
    /**
     * Holds the typed or stepped value, which is committed to the parameter only through
     * commitValue.
     */
    private JTextField valueField;
	private JButton raiseFastButton;
	private JButton raiseButton;
	private JButton lowerFastButton;
	private JButton lowerButton;
	private JButton keypadButton;
	private JButton revertButton;
	private JButton defaultButton;
	private JButton setButton;
    private Timer repeatTimer;
    private KeypadDialog keypadDialog = null;
    /**
     * Value read at bind time; the revert button restores it and is disabled while currentValue
     * equals it.
     */
    private double originalValue;
    /**
     * Working value in raw parameter units. normalizeAndRefresh rounds it to a whole number where
     * the parameter holds no fraction, and clamps it, unless it equals the kind's special value.
     */
    private double currentValue;
    /**
     * Number of timer ticks a stepper has been held without reaching a limit. It is reset to 0 on
     * release or when a limit is hit.
     */
    private int repeatCount = 0;
    
    // This flag determines whether a string of 
    // digits appended by the keypad replace whatever's in the text field, 
    // or are concatenated to it.  If true, they replace the contents.
    private boolean freshEntry = false;
    
    public ValueSpinnerPanel(Parameter p) {
        this(p, true, true);
    }
    
    /**
     * @param p the parameter
     * @param showKeypad whether to show the keypad button
     * @param showSteppers whether to show the stepper buttons
     */
    public ValueSpinnerPanel(Parameter p, boolean showKeypad, boolean showSteppers) {
        super(p);
        valueField = new JTextField();
        valueField.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        valueField.addFocusListener(this);
        valueField.addActionListener(this);
        valueField.setBounds(66, 2, 132, 24);
        add(valueField);
        raiseFastButton = new JButton();
        raiseFastButton.setIcon(Toolbox.getIcon("setter/RaiseFast.gif"));
        raiseFastButton.setPressedIcon(Toolbox.getIcon("setter/RaiseFastPressed.gif"));
        raiseFastButton.setDisabledIcon(Toolbox.getIcon("setter/RaiseFastDisabled.gif"));        
        raiseFastButton.setBorderPainted(false);
        raiseFastButton.setContentAreaFilled(false);
        raiseFastButton.setMargin(ViewUtils.NO_INSETS);
        raiseFastButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        raiseFastButton.setBounds(2, 2, 24, 24);
        raiseFastButton.addChangeListener(this);
        raiseFastButton.addActionListener(this);
        if (showSteppers) add(raiseFastButton);
        raiseButton = new JButton();
        raiseButton.setIcon(Toolbox.getIcon("setter/Raise.gif"));
        raiseButton.setPressedIcon(Toolbox.getIcon("setter/RaisePressed.gif"));
        raiseButton.setDisabledIcon(Toolbox.getIcon("setter/RaiseDisabled.gif"));
        raiseButton.setBorderPainted(false);
        raiseButton.setContentAreaFilled(false);
        raiseButton.setMargin(ViewUtils.NO_INSETS);
        raiseButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        raiseButton.setBounds(34, 2, 24, 24);
        raiseButton.addChangeListener(this);
        raiseButton.addActionListener(this);
        if (showSteppers) add(raiseButton);
        lowerFastButton = new JButton();
        lowerFastButton.setIcon(Toolbox.getIcon("setter/LowerFast.gif"));
        lowerFastButton.setPressedIcon(Toolbox.getIcon("setter/LowerFastPressed.gif"));
        lowerFastButton.setDisabledIcon(Toolbox.getIcon("setter/LowerFastDisabled.gif"));
        lowerFastButton.setBorderPainted(false);
        lowerFastButton.setContentAreaFilled(false);
        lowerFastButton.setMargin(ViewUtils.NO_INSETS);
        lowerFastButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        lowerFastButton.setBounds(2, 34, 24, 24);
        lowerFastButton.addChangeListener(this);
        lowerFastButton.addActionListener(this);
        if (showSteppers) add(lowerFastButton);
        lowerButton = new JButton();
        lowerButton.setIcon(Toolbox.getIcon("setter/Lower.gif"));
        lowerButton.setPressedIcon(Toolbox.getIcon("setter/LowerPressed.gif"));
        lowerButton.setDisabledIcon(Toolbox.getIcon("setter/LowerDisabled.gif"));
        lowerButton.setBorderPainted(false);
        lowerButton.setContentAreaFilled(false);
        lowerButton.setMargin(ViewUtils.NO_INSETS);
        lowerButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        lowerButton.setBounds(34, 34, 24, 24);
        lowerButton.addChangeListener(this);
        lowerButton.addActionListener(this);
        if (showSteppers) add(lowerButton);
        keypadButton = new JButton();
        keypadButton.setIcon(Toolbox.getIcon("setter/Keypad.gif"));
        keypadButton.setPressedIcon(Toolbox.getIcon("setter/KeypadPressed.gif"));
        keypadButton.setBorderPainted(false);
        keypadButton.setContentAreaFilled(false);
        keypadButton.setMargin(ViewUtils.NO_INSETS);
        keypadButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        keypadButton.setBounds(66, 34, 24, 24);
        keypadButton.setToolTipText(Toolbox.getString("TTT_KEYPAD"));
        keypadButton.addActionListener(this);
        if (showKeypad) add(keypadButton);
        revertButton = new JButton();
        revertButton.setIcon(Toolbox.getIcon("setter/Revert.gif"));
        revertButton.setPressedIcon(Toolbox.getIcon("setter/RevertPressed.gif"));
        revertButton.setDisabledIcon(Toolbox.getIcon("setter/RevertDisabled.gif"));
        revertButton.setBorderPainted(false);
        revertButton.setContentAreaFilled(false);
        revertButton.setMargin(ViewUtils.NO_INSETS);
        revertButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        revertButton.setBounds(98, 34, 24, 24);
        revertButton.setToolTipText(Toolbox.getString("TTT_REVERT"));
        revertButton.addActionListener(this);
        add(revertButton);
        defaultButton = new JButton();
        defaultButton.setIcon(Toolbox.getIcon("setter/Default.gif"));
        defaultButton.setPressedIcon(Toolbox.getIcon("setter/DefaultPressed.gif"));
        defaultButton.setDisabledIcon(Toolbox.getIcon("setter/DefaultDisabled.gif"));
        defaultButton.setBorderPainted(false);
        defaultButton.setContentAreaFilled(false);
        defaultButton.setMargin(ViewUtils.NO_INSETS);
        defaultButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        defaultButton.setBounds(130, 34, 24, 24);
        defaultButton.setToolTipText(Toolbox.getString("TTT_DEFAULT"));
        defaultButton.addActionListener(this);
        add(defaultButton);
        setButton = new JButton();
        setButton.setIcon(Toolbox.getIcon("setter/Set.gif"));        
        setButton.setPressedIcon(Toolbox.getIcon("setter/SetPressed.gif"));
        setButton.setBorderPainted(false);
        setButton.setContentAreaFilled(false);
        setButton.setMargin(ViewUtils.NO_INSETS);
        setButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        setButton.setBounds(174, 34, 24, 24);
        setButton.setToolTipText(Toolbox.getString("TTT_SET"));
        setButton.addActionListener(this);
        add(setButton);
        // The timer fires every 300 ms, not only while a button is held; each tick checks which
        // stepper is pressed. onShown, which AbstractFrame calls once the popup is up, stops it.
        repeatTimer = new Timer(300, this);
        repeatTimer.start();
    }


    @Override
    public void onShown() {
        // Stops the repeat timer; AbstractFrame calls this right after it shows the popup, not
        // when the panel is done.
        repeatTimer.stop();
        super.onShown();
    }

    /**
     * Return the factor by which the Fast buttons respond faster
     * than the normal buttons, to be applied to the step.  Override this
     * to support special numeric settings which require wide steps.
     */
    protected double getStep() {
        return 10;
    }


    @Override
    public void bindGlassPane(RenderContext c, OverlayPanel b) {
        glassPane = b;
        // originalValue must be set before normalizeAndRefresh runs, because the revert button's
        // enabled state is compared against it.
        originalValue = readValue(c);
        currentValue = originalValue;
        normalizeAndRefresh();
    }

    /** The parameter's value, which the editor starts from. */
    private double readValue(RenderContext c) {
        return parameter.getValue();
    }

    public void focusEditor() {
        valueField.requestFocus();
    }

    //---------------- ActionListener interface ---------------------

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The step is taken at the current value, so a kind may use different step sizes in
        // different parts of its range.
        double step = parameter.info.kind.getResolution(parameter, currentValue);
        Object source = evt.getSource();

        if (source == revertButton) {
            currentValue = originalValue;
            normalizeAndRefresh();
        }
        else if (source == defaultButton) {
            currentValue = parameter.getDefaultValue();
            normalizeAndRefresh();
        }
        else if (source == raiseFastButton || source == raiseButton
            || source == lowerButton || source == lowerFastButton) {
            // A click on a stepper commits whatever text is in the field. The step itself has
            // already been applied in stateChanged when the button was pressed.
            onEnter(false);
        }
        else if (source == setButton || source == valueField) {
            // Enter in the field or the set button commits the value; the event decides whether
            // the editor also closes.
            onEnter(Toolbox.isCloseRequested(evt));
        }
        else if (source == keypadButton) {
            // Digits typed next on the keypad replace the field's text instead of being appended
            // to it.
            freshEntry = true;
            Point p = getLocationOnScreen();
            // Opens the keypad 30 pixels below the panel's top-left corner on screen.
            p.translate(0, 30);
            new KeypadDialog(this, p);            
        }
        else if (source == repeatTimer) {
            // repeat the action of whichever button is being pressed
            boolean doIt = true;
            if (raiseFastButton.getModel().isPressed()) {
                // The fast repeat grows linearly with hold time, e.g. with step 1 and factor 10,
                // tick 3 adds 30. On the first tick repeatCount is 0, so nothing is added.
                currentValue += step * getStep() * Math.floor(repeatCount * 1.0);
            }
            else if (raiseButton.getModel().isPressed()) {
                // The normal repeat accelerates four times more slowly: ticks 0 to 3 add nothing,
                // ticks 4 to 7 add one step each, ticks 8 to 11 add two.
                currentValue += step * Math.floor(repeatCount * 0.25);
            }
            else if (lowerButton.getModel().isPressed()) {
                currentValue -= step * Math.floor(repeatCount * 0.25);
            }
            else if (lowerFastButton.getModel().isPressed()) {
                currentValue -= step * getStep() * Math.floor(repeatCount * 1.0);
            }
            else {
                // no button is pressed!
                doIt = false;
            }
            if (doIt) {
                // Reaching a limit commits the clamped value at once and restarts the
                // acceleration. Otherwise the value changes only on screen until the next commit.
                if (normalizeAndRefresh()) {
                    commitValue(false, true);
                    repeatCount = 0;
                }
                else {
                    repeatCount++;
                }
            }
            else {
                // No stepper is held, so the next press starts again without acceleration.
                repeatCount = 0;
            }
        }
    }


    //---------------- ChangeListener interface ---------------------

    /**
     * Steps the value once when one of the stepper buttons becomes pressed.
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        double step = parameter.info.kind.getResolution(parameter, currentValue);
        Object source = evt.getSource();
        // The isPressed check limits this to the press transition; release and rollover changes
        // also fire stateChanged but take no step.
        if (source == raiseFastButton && raiseFastButton.getModel().isPressed()) {
            currentValue += step * getStep();
            // The value is written to the parameter here only when a limit is reached. Below the
            // limit it waits for the click's commit in actionPerformed.
            if (normalizeAndRefresh()) commitValue(false, true);
        }
        else if (source == raiseButton && raiseButton.getModel().isPressed()) {
            currentValue += step;
            if (normalizeAndRefresh()) commitValue(false, true);
        }
        else if (source == lowerButton && lowerButton.getModel().isPressed()) {
            currentValue -= step;
            if (normalizeAndRefresh()) commitValue(false, true);
        }
        else if (source == lowerFastButton && lowerFastButton.getModel().isPressed()) {
            currentValue -= step * getStep();
            if (normalizeAndRefresh()) commitValue(false, true);
        }
    }

    /**
     * Normalize the current value to comply with the parameter range,
     * return true if a limit was reached,
     * and update the state of the range limit buttons and the display text.
     */
    private boolean normalizeAndRefresh() {
        // round to a whole number where the parameter holds no fraction
        if (!parameter.info.range.isFloatingPoint()) currentValue = Math.rint(currentValue);
        boolean atTop, atBottom;
        
        // an inverted kind swaps which limit is the top
        double topLimit, bottomLimit;
        // For an inverted kind, "raise" moves toward the minimum. So the top limit is the minimum
        // and the raise buttons are disabled there.
        if (parameter.info.kind.isInverted(parameter)) {
            atTop = currentValue <= parameter.getMinimum();
            topLimit = parameter.getMinimum();
            atBottom = currentValue >= parameter.getMaximum();
            bottomLimit = parameter.getMaximum();
        }
        else {
            atTop = currentValue >= parameter.getMaximum();
            topLimit = parameter.getMaximum();
            atBottom = currentValue <= parameter.getMinimum();
            bottomLimit = parameter.getMinimum();
        }

        // a value equal to the kind's special value is not reset to a limit
        boolean limitExceeded = atTop || atBottom;
        // A value equal to the special value is left as it is even if it lies outside the range,
        // so it can still be selected.
        if (!(parameter.info.kind instanceof SpecialValueKind) ||
            currentValue != ((SpecialValueKind) parameter.info.kind).getSpecialValue()) {
            if (atTop) currentValue = topLimit;
            else if (atBottom) currentValue = bottomLimit;
        }

        raiseButton.setEnabled(!atTop);
        raiseFastButton.setEnabled(!atTop);
        lowerButton.setEnabled(!atBottom);
        lowerFastButton.setEnabled(!atBottom);
        
        // Compared after clamping, so the default button is disabled only when the shown value
        // equals the default exactly.
        defaultButton.setEnabled(currentValue != parameter.getDefaultValue());
        revertButton.setEnabled(currentValue != originalValue);
        
        // Simple kinds use the parameter's own formatting. Other kinds show the raw value
        // multiplied by the scaler in the parameter's format.
        if (parameter.info.kind.isReadable())
            valueField.setText(parameter.formatValue(currentValue, false, true));
        else
            valueField.setText(parameter.getFormat().format(parameter.getScale() * currentValue));

        // True also when the value merely equals a limit, not only when it passes one.
        return limitExceeded;
    }    

    //---------------- FocusListener interface ---------------------

    @Override
    public void focusGained(FocusEvent evt) {
        valueField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent evt) {}


    //---------------- KeypadListener interface---------------------

    @Override
    public void onKeyPress(String digits) {
        // After a commit or opening the keypad, the first digits replace the selected text; later
        // digits are appended.
        if (!freshEntry)
            digits = valueField.getText() + digits;
        valueField.setText(digits);
        freshEntry = false;
    }
    
    @Override
    public void onClear() {
        valueField.setText("");
    }

    @Override
    public void onToggleSign() {
        // Adds or removes a single leading minus on the text only; the value is parsed at commit.
        if (valueField.getText().startsWith("-")) {
            valueField.setText(valueField.getText().substring(1));
        } else {
            valueField.setText("-" + valueField.getText());
        }
    }

    @Override
    public void onEnter(boolean closeEditor) {
        commitValue(closeEditor, false);
    }

    /**
     * Commits the current settings.  If clamp is true, the entered value is
     * first clamped to the parameter's range before it is applied.
     */
    public void commitValue(boolean closeEditor, boolean clamp) {
        double hmm;
        try {
            String textValue = valueField.getText();
            // An empty field writes nothing; the panel just re-displays currentValue as
            // normalized.
            if (!textValue.equals("")) {
                hmm = parameter.info.kind.parse2(parameter, textValue);
                // Parsed input is rounded to a whole number before it is written where the
                // parameter holds no fraction, e.g. "12.6" is written as 13.
                currentValue = parameter.info.range.isFloatingPoint() ? hmm : Math.rint(hmm);
                // Only stepper commits clamp here; a typed value outside the range is refused.
                if (clamp) {
                    if (currentValue < parameter.getMinimum()) currentValue = parameter.getMinimum();
                    else if (currentValue > parameter.getMaximum()) currentValue = parameter.getMaximum();
                }
                else parameter.validateValue(currentValue);
                try {
                    showBusy();
                    parameter.setValue(currentValue);
                }
                finally {
                    // endBusy runs even when setValue throws, so every showBusy is matched.
                    endBusy(closeEditor);
                }
            }
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
            // On a parse or write failure, the display falls back to the parameter's current
            // value.
            currentValue = parameter.getValue();
        }
        // regardless of its composition, render the number somewhere within parameter limits
        normalizeAndRefresh();
        // Selecting the text together with freshEntry means the next typing or keypad input
        // replaces the value.
        valueField.selectAll();
        freshEntry = true;
    }
}
