/*
 * Shows a splash screen that starts a separate animation on each of seven images and, after a
 * fixed delay, replaces itself with the login screen. onCreate schedules run() on a Handler tied
 * to the main thread, so the switch happens on the UI thread without a timer thread. run() then
 * opens LoginActivity and closes this one.
 */
package seldalia.xprocessmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import seldalia.xprocessmobile.R;

public class AberturaActivity extends Activity implements Runnable {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_abertura);

        Handler h = new Handler();

        // The delay is in milliseconds, so the animations get five seconds before run() fires; the
        // activity itself is the Runnable that gets posted.
        h.postDelayed(this, 5000);

        ImageView imagemAbertura = (ImageView) findViewById(R.id.imagem_abertura);

        Animation animacaoAbertura = AnimationUtils.loadAnimation(this, R.anim.abertura_marca_seldalia);

        // setAnimation only attaches the animation; it begins once the view is drawn, after
        // onCreate returns.
        imagemAbertura.setAnimation(animacaoAbertura);

        // The same two variables are reused for the remaining six images, each paired with its own
        // animation resource.
        imagemAbertura = (ImageView) findViewById(R.id.imagem_1p);

        animacaoAbertura = AnimationUtils.loadAnimation(this, R.anim.abertura_img_1p);

        imagemAbertura.setAnimation(animacaoAbertura);

        imagemAbertura = (ImageView) findViewById(R.id.imagem_2p);

        animacaoAbertura = AnimationUtils.loadAnimation(this, R.anim.abertura_img_2p);

        imagemAbertura.setAnimation(animacaoAbertura);

        imagemAbertura = (ImageView) findViewById(R.id.imagem_3p);

        animacaoAbertura = AnimationUtils.loadAnimation(this, R.anim.abertura_img_3p);

        imagemAbertura.setAnimation(animacaoAbertura);

        imagemAbertura = (ImageView) findViewById(R.id.imagem_4p);

        animacaoAbertura = AnimationUtils.loadAnimation(this, R.anim.abertura_img_4p);

        imagemAbertura.setAnimation(animacaoAbertura);

        imagemAbertura = (ImageView) findViewById(R.id.imagem_5p);

        animacaoAbertura = AnimationUtils.loadAnimation(this, R.anim.abertura_img_5p);

        imagemAbertura.setAnimation(animacaoAbertura);

        imagemAbertura = (ImageView) findViewById(R.id.imagem_6p);

        animacaoAbertura = AnimationUtils.loadAnimation(this, R.anim.abertura_img_6p);

        imagemAbertura.setAnimation(animacaoAbertura);

    }

    @Override
    public void run() {

        Intent it = new Intent(this, LoginActivity.class);
        startActivity(it);
        // Finishing removes the splash from the back stack, so pressing Back on the login screen
        // does not return here.
        finish();

    }

}
