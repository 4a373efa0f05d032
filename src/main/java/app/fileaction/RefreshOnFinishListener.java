package app.fileaction;

import com.dorlara.filemanager.R;

import app.task.BaseProgressTask;

 /**
  * Posts refresh_current_path to the UI handler of the view held by the given
  * PasswordEntryCallback, so the list reloads when decryption completes.
  */
 class RefreshOnFinishListener implements BaseProgressTask.CompletionListener {

     final PasswordEntryCallback callback;


     RefreshOnFinishListener(PasswordEntryCallback passwordEntryCallback) {
         callback = passwordEntryCallback;
     }

     @Override
     public void onComplete() {
         callback.connection.getUiHandler().sendEmptyMessage(R.id.refresh_current_path);
     }
 }
