/*
 * A dialog for entering a four-character PIN. After each edit, the field's after-change handler
 * enables save only at exactly four characters and rolls longer input back to the last accepted
 * text. Save writes the field's text through DeviceDefaults.setPin and calls a(). Cancel only
 * calls a(). When dismissed, after the superclass's handling, it calls j().a(k(), 1910, null).
 */
package com.samsung.wifitransfer.userinterface.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.DeviceDefaults;

public class EditPinDialogFragment extends DialogFragment{

    @Bind(R.id.change_passcode_edit_text)
    protected EditText editTextPin;
    @Bind(R.id.save_button)
    protected Button saveButton;
    /**
     * The most recent text of at most four characters seen by the handler, used to roll back
     * over-long input.
     */
    private String lastValidPin;

@Override
public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState){
        final View view=inflater.inflate(R.layout.fragment_edit_pin_dialog,container,false);
        ButterKnife.bind(this,view);
        return view;
        }

@Override
public void onViewCreated(final View view,final Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // Remove title
        this.b().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Requests that the soft keyboard be visible when the dialog window appears.
        this.b().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    @OnClick(R.id.cancel_button)
    protected void cancelButtonClick(final View v){
        this.a();
    }

@OnTextChanged(value=R.id.change_passcode_edit_text,callback=OnTextChanged.Callback.AFTER_TEXT_CHANGED)
protected void editPinCodeAfterChanged(final Editable editable){
        // Fewer than four characters: save is disabled but the text is still remembered. For
        // example, "12" becomes lastValidPin.
        if(editable.length()<4){
        this.saveButton.setEnabled(false);
        this.lastValidPin=editable.toString();
        }else if(editable.length()>4){
        this.saveButton.setEnabled(false);
        this.editTextPin.setText(this.lastValidPin);
        // Moves the cursor to the end of the restored text.
        this.editTextPin.setSelection(this.lastValidPin.length());
        }else{
        this.saveButton.setEnabled(true);
        // Exactly four characters is the only case that enables save.
        this.lastValidPin=editable.toString();
        }
        }

@Override
public void onDismiss(final DialogInterface dialog){
        super.onDismiss(dialog);
        this.j().a(this.k(),1910,null);
        }

    @OnClick(R.id.save_button)
    protected void saveButtonClick(final View view){
        // Saves whatever the field holds. The handler above only enables save at exactly four
        // characters.
        DeviceDefaults.setPin(this.editTextPin.getText().toString());
        this.a();
    }
}
