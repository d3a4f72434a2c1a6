package seldalia.xprocessmobile.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Progress dialog that cannot be cancelled. It may be built, opened, re-worded and closed from any
 * thread: the constructor touches no UI, and every call is posted to the main looper without
 * waiting for it, because the callers often hold the main thread in AsyncTask.get(). The posts run
 * in call order, and closing twice is harmless.
 */
public class ThreadProgressDialog {

    private Context context;
    private String mensagem;
    private ProgressDialog progressDialog = null;
    /**
     * The handler is bound to the main looper, so every runnable posted here runs on the UI
     * thread, in post order, whatever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ThreadProgressDialog(Context context, String mensagem) {
        this.context = context;
        this.mensagem = mensagem;
    }

    public void abrirThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Sem uma Activity ativa não há onde exibir
                if (progressDialog != null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                // show() can throw when the window is gone. The field is then reset so that a
                // later abrirThread may try again.
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(mensagem);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    progressDialog = null;
                }
            }
        });
    }

    public void alterarThread(final String mensagem) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The message is stored even when no dialog is open. Because posts run in order,
                // an abrirThread posted before this call still shows the new text.
                ThreadProgressDialog.this.mensagem = mensagem;
                if (progressDialog != null) {
                    progressDialog.setMessage(mensagem);
                }
            }
        });
    }

    public void finalizarThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // A Activity já foi destruída
                }
                // The field is reset even when dismiss failed, so a later abrirThread can show a
                // new dialog.
                progressDialog = null;
            }
        });
    }
}
