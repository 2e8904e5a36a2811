/*
 * One watcher per digit input, each tied to the RequestTask that was current when it was made.
 * After every edit it rebuilds the whole code from all six inputs rather than from its own digit,
 * so edits or deletions anywhere stay consistent. Verification starts from an edit, on the UI
 * thread, only when the request step succeeded and no other verification is running.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ir.elsarix.LoginActivity;

/**
 * Watches one digit input of the code: gathers the entered code, moves the focus to the next
 * input once a digit is typed, and starts verifying when every input holds a digit.
 */
public final class CodeInputWatcher implements TextWatcher {
    public final LoginActivity.RequestTask task;
    public final int index;
    public final EditText next;

    public CodeInputWatcher(LoginActivity.RequestTask task, int index, EditText next) {
        this.task = task;
        this.index = index;
        this.next = next;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        LoginActivity activity = task.activity;
        // Watchers of an older request stay attached but do nothing.
        if (activity.requestTask != task)
            return;
        StringBuilder code = new StringBuilder();
        for (EditText input : activity.codeInputs)
            code.append(input.getText().toString().trim());
        activity.enteredCode = code.toString();
        // An emptied input does not move the focus; for example, clearing digit 3 leaves the focus
        // on digit 3.
        if (s.length() > 0) {
            activity.codeInput.setText(activity.enteredCode);
            // A null next keeps the focus on this input.
            if (next != null)
                next.requestFocus();
        }
        // For example, five digits give length 5 against 6 inputs, so nothing starts. The sixth
        // digit gives 6 and starts one VerifyTask, whose constructor sets verifying, so further
        // edits start no second one.
        if (activity.codeRequested && !activity.verifying && activity.enteredCode.length() == activity.codeInputs.size())
            new Thread(activity.new VerifyTask(activity.enteredCode, task.phoneNumber, task.name)).start();
    }
}
