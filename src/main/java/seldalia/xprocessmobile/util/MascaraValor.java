/*
 * Reformats an EditText on each keystroke as a number or money value with a fixed count of decimal
 * places. The typed digits are read as a whole count of the smallest unit, divided by a power of
 * ten and written back formatted, with the isUpdating flag skipping the change event that this
 * write-back itself raises.
 */
package seldalia.xprocessmobile.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Classe para auxiliar a formatação de valores em EditText.
 *
 */
public class MascaraValor implements TextWatcher {

    private boolean isUpdating = false;
    final EditText campo;
    private String tipo = null;
    private int casasDecimais;
    private double casasDecimaisDivisao;

    public MascaraValor(EditText campo, String tipo, int casasDecimais) {
        this.campo = campo;
        this.tipo = tipo;
        // Divisor for the raw digits: 2 places gives 100, so typed digits 1234 become 12.34; zero
        // or negative places give 0, which skips the division and formatting below.
        this.casasDecimaisDivisao = (casasDecimais > 0?Math.pow(10, casasDecimais):0);
        this.casasDecimais = casasDecimais;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence inputString, int start, int before, int count) {
        // Ignora o evento disparado pelo próprio setText deste método
        if (isUpdating) {
            // Resetting here skips only the single echo of our own setText, so the user's next
            // edit is handled again.
            isUpdating = false;
            return;
        }

        isUpdating = true;
        String str = inputString.toString();

        boolean formatar;
        if ("REAL".equals(tipo)) {
            // For REAL, cleanup runs only when both a dollar sign and a separator are present, as
            // in already formatted text.
            formatar = (str.indexOf("R$") > -1 || str.indexOf("$") > -1) && (str.indexOf(".") > -1 || str.indexOf(",") > -1);
        } else {
            formatar = (str.indexOf(".") > -1 || str.indexOf(",") > -1);
        }

        if (formatar) {
            // Remove símbolo de moeda, separadores e porcentagem
            str = str.replaceAll("[R$]", "").replaceAll("[,]", "").replaceAll("[.]", "").replaceAll("[%]", "");
        }

        //Transform number into currency format
        try {
            if (this.casasDecimaisDivisao > 0) {
                double dinheiro = Double.parseDouble(str) / casasDecimaisDivisao;
                if ("REAL".equals(tipo)) {
                    str = Util.formatarDinheiro(dinheiro, casasDecimais);
                } else {
                    str = Util.formatarNumero(dinheiro, casasDecimais);
                }
            }
            // For NUMERO, any R or $ characters left by the formatter are removed.
            campo.setText("NUMERO".equals(tipo)?str.replaceAll("[R$]",""):str);
            campo.setSelection(campo.getText().length());
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
