/*
 * Shows a question with an answer field and two buttons whose labels and click handlers the caller
 * supplies. Views are looked up in onCreate, which Dialog runs on the first show() or create().
 * Until then the fields are null, so setQuestion, setOkButton and setCancelButton work only after
 * that call. The caller reads the typed answer from answerInput.
 */
package omg.games.app.lock.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import omg.games.app.lock.R;

public class SecurityQuestionDialog extends Dialog

{
    private FrameLayout okButton, cancelButton;

    private TextView questionText, okText, cancelText;

    public EditText answerInput;

    public SecurityQuestionDialog(Context context)

    {
        super(context, R.style.AppCompatAlertDialogStyle);

    }

    /**
     * rid is a string resource id for the label; the listener replaces any earlier one on that
     * button.
     */
    public void setOkButton(int rid, View.OnClickListener onClickListener) {
        okText.setText(rid);
        okButton.setOnClickListener(onClickListener);
    }

    public void setQuestion(String question) {
        questionText.setText(question);

    }

    public void setCancelButton(int rid, View.OnClickListener onClickListener) {
        cancelText.setText(rid);
        cancelButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot);
        cancelText = (TextView) findViewById(R.id.txt_exit_cancel);
        okText = (TextView) findViewById(R.id.txt_exit_ok);
        okButton = (FrameLayout) findViewById(R.id.btn_exit_ok);
        cancelButton = (FrameLayout) findViewById(R.id.btn_exit_cancel);
        questionText= (TextView) findViewById(R.id.txtQuestion);
        questionText.setTypeface(null, Typeface.BOLD);
        answerInput= (EditText) findViewById(R.id.txtAnswer);

    }

}
