package seldalia.xprocessmobile.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.HomeNewActivity;
import seldalia.xprocessmobile.dao.funcionario.FuncionarioDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Funcionario;
import seldalia.xprocessmobile.model.Produto;

public class Util {

	//OPERACOES COM NUMEROS
	/**
	* Metodo que formata um numero com um determinado numero de casas.
	*
	* @param valor Valor a ser formatado.
	* @param casasDecimais numero de casas decimais.
	* @return numero formatado.
	*/
	public static String formatarNumero(double valor, int casasDecimais)
	{
		NumberFormat f = NumberFormat.getNumberInstance(locBrasil);
		f.setMinimumFractionDigits(casasDecimais);
		f.setMaximumFractionDigits(casasDecimais);
		return f.format(valor);
	}
	
	/**
	* Metodo que formata um numero com um determinado numero de casas.
	*
	* @param valor Valor a ser formatado.
	* @return numero formatado com duas casas decimais.
	*/
	public static String formatarDinheiro(double valor)
	{
		return formatarDinheiro(valor, 2);
	}
	
	/**
	* Metodo que formata um numero com um determinado numero de casas.
	*
	* @param valor Valor a ser formatado.
	* @param casasDecimais numero de casas decimais.
	* @return numero formatado.
	*/
	public static String formatarDinheiro(double valor, int casasDecimais)
	{
		NumberFormat f = NumberFormat.getCurrencyInstance(locBrasil);
		f.setMinimumFractionDigits(casasDecimais);
		f.setMaximumFractionDigits(casasDecimais);
		return f.format(valor);
	}
	
	//COMPACTACAO E HASH
	/**
	* Metodo que compacta (zipa) um texto.
	*
	* @param data Texto a ser compactado.
	* @return texto compactado.
	*/
	public static String compactarZipBase64(String data) throws Exception
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(os);
		// Text is encoded as ISO-8859-1, so characters outside Latin-1 are replaced;
		// descompactarZipBase64(String) decodes with the same charset to round-trip.
		gos.write(data.getBytes("ISO-8859-1"));
		// The GZIP stream must be closed before reading the buffer, because closing writes the
		// trailer; reading earlier gives incomplete data.
		gos.close();
		// Flag 0 is Base64.DEFAULT, which inserts line breaks in long output; the decoder accepts
		// them.
		String s = Base64.encodeToString(os.toByteArray(), 0);
		os.close();
		return s;
	}
	
	/**
	* Metodo que descompacta um texto compactado e retorna ele descompactado.
	*
	* @param zipData Texto a ser descompactado.
	* @return texto descompactado.
	*/
	public static String descompactarZipBase64(String zipData) throws Exception
	{
		ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(zipData.getBytes("ISO-8859-1"), 0));
		GZIPInputStream gis = new GZIPInputStream(is);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		int b = gis.read();
		while(b != -1) {
			os.write(b);
			b = gis.read();
		}
		
		gis.close();
		String s = new String(os.toByteArray(), "ISO-8859-1");
		is.close();
		os.close();
		return s;
	}
	
	/**
	* Metodo que descompacta um texto compactado e salva o conteudo descompactado em um arquivo.
	*
	* @param zipData Texto a ser descompactado.
	* @param file Arquivo onde deve ser salvo o dado descompactado.
	*/
	public static void descompactarZipBase64(String zipData, File file) throws Exception
	{
		// This overload reads the Base64 text as UTF-8 rather than ISO-8859-1; for ASCII-only
		// Base64 input both give the same bytes.
		ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(zipData.getBytes("UTF-8"), 0));
		GZIPInputStream gis = new GZIPInputStream(is);
		FileOutputStream os = new FileOutputStream(file);
		
		int b = gis.read();
		while(b != -1) {
			os.write(b);
			b = gis.read();
		}
		
		gis.close();
		is.close();
		os.close();
	}
	
	/**
	* Metodo que calcula a hash MD5 de um texto.
	*
	* @param str Texto a ser criptografado.
	* @return hash MD5.
	*/
	public static String md5(String str) throws Exception
	{
		byte b[] = str.getBytes("ISO-8859-1");
		
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(b);
		byte messageDigest[] = md.digest();
		
		StringBuilder hexString = new StringBuilder();
		for(int i = 0; i < messageDigest.length; i ++)
			hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
		
		return hexString.toString();
	}
	
	//EXIBICAO DE MENSAGENS NA TELA
	/**
	* Metodo que exibe um dialogo de alerta com uma mensagem.
	*
	* @param context Contexto do Android que vai exibir o dialogo.
	* @param message Mensagem do dialogo.
	* @param finishActivity Indica se deve fechar a activity ao clicar no OK do dialogo.
	*/
	public static void alerta(final Context context, String message, final boolean finishActivity)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		alert.setCancelable(false);
		
		if (finishActivity) {
			// The context must be an Activity when finishActivity is true, since it is cast on
			// click.
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1)
				{
					((Activity) context).finish();
				}
			});
		} else
			alert.setNeutralButton("OK", null);
		
		alert.show();
	}

	/**
	 * Metodo que exibe um dialogo de alerta com a descrição detalhada.
	 *
	 * @param context Contexto do Android que vai exibir o dialogo.
	 * @param textView TextView a ser configurado
	 */
	public static void alertaDescricaoDetalhada(final Context context, final TextView textView, final Produto produto, int drawableIdDescDetalhada) {
		
		// 0 means no icon was chosen, so the default descricao detalhada drawable is used.
		if (drawableIdDescDetalhada == 0) {
			drawableIdDescDetalhada = R.drawable.ic_descricao_detalhada_bc;
		}
		Drawable icon = textView.getResources().getDrawable(drawableIdDescDetalhada);
		
		// Bounds must be set explicitly because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, does not size the drawable.
		icon.setBounds(0, 0, 80, 80);
		textView.setCompoundDrawables(null, null, icon, null);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("Descrição Detalhada");
				alert.setMessage(produto.getDsDescricaoDetalhada());
				alert.setIcon(R.drawable.ic_descricao_detalhada_pt);
				alert.setPositiveButton("FECHAR", null);
				alert.show();
			}
		});
		
	}
	
	//TRATAMENTO DE STRINGS
	/**
	* Metodo que converte um string em um numero usando o formato brasileiro.
	*
	* @param str String.
	* @return numero.
	*/
	public static Number toNumber(String str) throws NumberFormatException
	{
		//Convertendo do formato brasileiro para o padrao internacional
		StringBuffer strNumero = new StringBuffer();
		
		for(int i = 0; i < str.length(); i ++) {
			
			// Dots are thousands separators in the Brazilian format and are dropped; the comma
			// becomes the decimal point, so "1.234,56" becomes "1234.56".
			if (str.charAt(i) != '.') {
				if (str.charAt(i) == ',')
					strNumero.append('.');
				else
					strNumero.append(str.charAt(i));
			}
		}
		
		// Parsing the normalized copy makes malformed input throw NumberFormatException here,
		// because the NumberFormat.parse below would otherwise return null or stop silently at the
		// first bad character.
		Double.parseDouble(strNumero.toString());//Apenas para verificar se realmente e um numero valido
		
		//Convertendo o numero em string para Number
		NumberFormat nf = NumberFormat.getNumberInstance(locBrasil);
		
		ParsePosition parsePosition = new ParsePosition(0);
		
		// The original string, not the normalized copy, is parsed with the Brazilian locale, where
		// "." groups thousands and "," marks decimals, e.g. "1.234,5" gives 1234.5.
		return nf.parse(str, parsePosition);
	}

	/**
	* Metodo que retira os acentos de uma string.
	*
	* @param texto Texto a ser tratado.
	*/
	public static String retirarAcentos(String texto)
	{
		return trocarCaracteres(texto, CARACTERES_ACENTUADOS, CARACTERES_SEM_ACENTOS);
	}
	
	/**
	* Metodo que troca os caracteres de uma string por outros caracteres.
	*
	* @param texto Texto a ser trocado os caracteres.
	*/
	public static String trocarCaracteres(String texto, String charsOld, String charsNew)
	{
		StringBuffer sb = new StringBuffer();
		char ch;
		int nIndex;

		for(int i = 0; i < texto.length(); i ++) {
			ch = texto.charAt(i);

			nIndex = charsOld.indexOf(ch);
			
			if (nIndex != -1)
				sb.append(charsNew.charAt(nIndex));
			else
				sb.append(ch);
		}
		
		return sb.toString();
	}
	
	//TRATAMENTO DE DATA/HORA
	/**
	* Metodo que transforma uma data no formato DD/MM/YYYY para YYYY-MM-DD.
	*
	* @param sData Data no formato DD/MM/YYYY.
	* @return Data no formato YYYY-MM-DD.
	*/
	public static String DMYToYMD(String sData)
	{
		// The positions are fixed and nothing is validated: input must be exactly "DD/MM/YYYY"
		// with two-digit day and month, or the result is scrambled or substring throws.
		return sData.substring(6, 10) + "-" + sData.substring(3, 5) + "-" + sData.substring(0, 2);
	}
	
	/**
	* Metodo que transforma uma data no formato DD/MM/YYYY HH24:MI:SS para YYYY-MM-DD HH24:MI:SS.
	*
	* @param sData Data no formato DD/MM/YYYY HH24:MI:SS.
	* @return Data no formato YYYY-MM-DD HH24:MI:SS.
	*/
	public static String DMYHToYMDH(String sData)
	{
		// The time part is taken from positions 11 to 19, so the input must have at least 19
		// characters.
		return sData.substring(6, 10) + "-" + sData.substring(3, 5) + "-" + sData.substring(0, 2) + " " + sData.substring(11, 19);
	}
	
	/**
	* Metodo que transforma uma data no formato YYYY-MM-DD para DD/MM/YYYY.
	*
	* @param sData Data no formato YYYY-MM-DD.
	* @return Data no formato DD/MM/YYYY.
	*/
	public static String YMDToDMY(String sData)
	{
		return sData.substring(8, 10) + "/" + sData.substring(5, 7) + "/" + sData.substring(0, 4);
	}
	
	/**
	* Metodo que transforma uma data no formato YYYY-MM-DD HH24:MI:SS para DD/MM/YYYY HH24:MI:SS.
	*
	* @param sData Data no formato YYYY-MM-DD HH24:MI:SS.
	* @return Data no formato DD/MM/YYYY HH24:MI:SS.
	*/
	public static String YMDHToDMYH(String sData)
	{
		return sData.substring(8, 10) + "/" + sData.substring(5, 7) + "/" + sData.substring(0, 4) + " " + sData.substring(11, 19);
	}
	
	//OPERACOES COM STRINGS
	/**
	* Verifica se uma String e null, se for, retorna uma String vazia.
	*
	* @param str String original.
	* @return String ou string vazia.
	*/
	public static String ifNull(String str)
	{
		return ifNull(str, "");
	}

	/**
	* Verifica se uma String e nula, se sim, retorna um valor default.
	*
	* @param str String original.
	* @param defaultValue Valor default para ser retornado.
	* @return String ou seu valor default.
	*/
	public static String ifNull(String str, String defaultValue)
	{
		return str != null ? str:defaultValue;
	}

	/**
	* Verifica se uma String é nula ou vazia, se sim, retorna um valor default.
	*
	* @param str String original.
	* @param defaultValue Valor default para ser retornado.
	* @return String ou seu valor default.
	*/
	public static String ifVazio(String str, String defaultValue)
	{
		// Strings with only whitespace count as empty, but the original untrimmed string is
		// returned otherwise.
		return str == null || str.trim().length() <= 0 ? defaultValue:str;
	}
	
	/**
	* Arredonda um valor double.
	*
	* @param valor Valor Original.
	* @param digitos Quantidade de dígitos.
	* @return Valor Arredondado.
	*/
	public static double arredondarValor(double valor, int digitos)
	{
		// The factor is 100 for any digitos up to 2, including 0 and 1, so those still round to
		// two places; only above 2 does it become 10^digitos.
		double fator = 100L; //Considerando duas casas decimais como padrao
		
		if (digitos > 2) {
			String sFator = "1";
			
			for(int i = 0; i < digitos; i ++)
				sFator += "0";
			
			fator = Double.parseDouble(sFator);
		}
		
		// Example: valor 2.345, digitos 2 gives round(234.5) = 235, then 2.35. Values beyond the
		// long range saturate in Math.round.
		return Math.round(valor * fator) / fator;
	}

	/**
	* Verifica se o CPF e válido.
	*
	* @param str CPF.
	* @return Retorna true se for válido, false caso contrário.
	*/
	public static boolean isCPFValido(String str)
	{
		str = limpar(str, "0123456789");
		
		if (str.length() != 11)
			return false;
		
		int f, s, t, r1, dv1, dv2;
		String r2;
		
		f = s = t = r1 = dv1 = dv2 = 0;
		
		// Only the first nine digits are weighted: f uses weights 10 down to 2 for the first check
		// digit, and s uses 11 down to 3, to which the first check digit is added with weight 2.
		for(int i = 1; i < str.length() - 1; i ++) {
			r1 = Integer.valueOf(str.substring(i - 1, i));	   //Pega os numeros do CPF
			f += (11 - i) * r1;  //Numero de 10 ate 2
			s += (12 - i) * r1;  //Numero de 11 ate 3
		}
		
		// A remainder below 2 gives check digit 0, otherwise 11 minus the remainder; e.g.
		// remainder 7 gives 4.
		t = f % 11;
		
		if (t < 2) 
			dv1 = 0;
		else 
			dv1 = 11 - t;
		 
		r1 = s + (2 * dv1);
		
		t = r1 % 11;
		
		if (t < 2) 
			dv2 = 0;
		else
			dv2 = 11 - t;
		 
		// The last two digits are compared as text with the two computed check digits.
		r2 = str.substring(str.length() - 2, str.length());
		 
		if (r2.equals(String.valueOf(dv1) + String.valueOf(dv2)))
			return true;
		else
			return false;
	}

	/**
	* Verifica se o CNPJ e válido.
	*
	* @param cnpj CNPJ.
	* @return Retorna true se for válido, false caso contrário.
	*/
	public static boolean isCNPJValido(String cnpj)
	{
		int i, j, sm, r, dg, i1, i2;
		String sNovo;
		char c[];
		
		sm = 0;
		cnpj = limpar(cnpj, "0123456789");
		
		if (cnpj.length() != 14) {
			return false;
		}

		c = cnpj.toCharArray();

		// The first twelve digits get weights 5,4,3,2 and then 9 down to 2; i1 covers the first
		// four positions and i2 the rest, each wrapping back to 9 below 2.
		for(i = 0, i1 = 5, i2 = 5, j = 1; j <= 12; j ++, i ++, i1 --, i2 --) {
			
			if(i1 < 2) i1 = 9;
			if(i2 < 2) i2 = 9;
			if(((c[i]) - 48) >= 0 && (((c[i]) - 48) <= 9)) {
				
				if (j < 5)
					sm += ((c[i]) - 48) * (i1);

				else
					sm += ((c[i]) - 48) * (i2);
			}
		}
				
		// r of 10 or 11 means a remainder of 0 or 1, and the check digit is then 0.
		r = 11 - sm % 11;
		
		if((r == 10) || (r == 11))
			sNovo = Integer.toString(dg = 0);
		else
			sNovo = Integer.toString(r);

		// The rebuilt number is the first twelve input digits plus the computed check digits, so
		// equality with the input checks both digits.
		sNovo = cnpj.substring(0, 12) + sNovo;

		sm = 0;

		// The second pass covers thirteen digits, including the given first check digit, with
		// weights 6 down to 2 and then 9 down to 2.
		for(i = 0, i1 = 6, i2 = 6, j = 1; j <= 13; j ++, i ++, i1 --, i2 --) {
			
			if(i1 < 2) i1 = 9;
			if(i2 < 2) i2 = 9;
			if(((c[i]) - 48) >= 0 && (((c[i]) - 48) <= 9)) {
				
				if (j < 6)
					sm += ((c[i]) - 48) * (i1);
				
				else
					sm += ((c[i]) - 48) * (i2);
			}

		}
		
		r = 11 - sm % 11;
		
		if((r == 10) || (r == 11))
			sNovo += Integer.toString(dg = 0);
		else
			sNovo += r;
	
		if(cnpj.equals(sNovo) == true)
			return true;
		else
			return false;
		
	}
	
	/** 
	* Limpa de uma String todos os caracteres não informados no parâmetro.
	*
	* @param str String original.
	* @param strDelimitadores Delimitadores de remoção.
	* @return String limpa.
	*/
	public static String limpar(String str, String strDelimitadores)
	{
		String strLimpa = "";
		
		for(int i = 0; i < str.length(); i ++) {
			// strDelimitadores lists the characters to keep, not to remove; everything else is
			// dropped, e.g. "123.456-7" with "0123456789" gives "1234567".
			if (strDelimitadores.indexOf(str.substring(i, i + 1)) != -1)
				strLimpa += str.substring(i, i + 1);
		}
		
		return strLimpa;
	}
	
	/**
	* Formata um CNPJ sem máscara (somente números) para um CNPJ com máscara.
	*
	* @param cnpj CNPJ
	* @return CNPJ com máscara.
	*/
	public static String formatarCNPJ(String cnpj)
	{
		String sCNPJFormatado;
		
		if (cnpj.length() == 14) {
			sCNPJFormatado = cnpj.substring(0, 2) + "." + cnpj.substring(2, 5) + "." + cnpj.substring(5, 8) + "/" + cnpj.substring(8, 12) + "-" + cnpj.substring(12, 14);
		} else
		    sCNPJFormatado = cnpj;
		
		return sCNPJFormatado;
	}

	/**
	* Formata um CPF sem máscara (somente números) para um CPF com máscara.
	*
	* @param cpf CPF
	* @return CPF com máscara.
	*/
	public static String formatarCPF(String cpf)
	{
		String sCPFFormatado;

		if (cpf.length() == 11) {
			sCPFFormatado = cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "." + cpf.substring(6, 9) + "-" + cpf.substring(9, 11);
		} else
			sCPFFormatado = cpf;

		return sCPFFormatado;
	}
	
	/**
	* Método que verifica se o email é válido.
	*
	* @param email Email.
	* @return Retorna true se for válido, false caso contrário.
	*/
	public static boolean isEmailValido(String email)
	{
		if (email == null || email.trim().length() == 0)
			return false;
		
		Pattern p = Pattern.compile("\\b(^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@([A-Za-z0-9-])+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z0-9]{2,})|(\\.[A-Za-z0-9]{2,}\\.[A-Za-z0-9]{2,}))$)\\b", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	* Excluir um arquivo do sistema de arquivos.
	*
	* @param path Caminho do arquivo.
	*/
	public static void excluirArquivo(String path)
	{
		try {
			(new File(path)).delete();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static double proximoMultiplo(double valor, double multiplo)
	{
		double multiploCalculado = 0;
		
		// Result is the next multiple strictly above valor, even when valor is already a multiple:
		// valor 10, multiplo 5 gives 15. A multiplo of zero or less gives 0.
		if (multiplo > 0)
			multiploCalculado = ((((long) (valor / multiplo)) + 1) * multiplo);
		
		return multiploCalculado;
	}
	
	/**
	 * Metodo que exibe um dialogo de confirmacao na saida do APP.
	 *
	 * @param context Contexto do Android que vai exibir o dialogo.
	 * @param empresa Empresa repassada para a tela inicial.
	 * @param isLogout Indica se a saida e um logout.
	 */
	public static void sairAPP(final Context context, final Empresa empresa, final boolean isLogout)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage("Deseja " + (isLogout ? "fazer Logout":"Sair") + "?");
		alert.setNegativeButton("Não", null);
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(context, HomeNewActivity.class);
				intent.putExtra(isLogout ? "LOGOUT":"EXIT", true);
				intent.putExtra("EMPRESA", empresa);
				// CLEAR_TOP brings back the existing HomeNewActivity and closes the screens above
				// it, which then reacts to the LOGOUT or EXIT extra.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});
		alert.show();
	}
	
	public static void esconderTeclado(Activity activity, Context context)
	{
		// Verifica se existe algum componente em foco que ativa o teclado
		View viewFocus = activity.getCurrentFocus();
		
		if (viewFocus != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
		}
		
	}
	
	public static void notificacaoSimples(Context context, String titulo, String mensagem, int idNotificacao)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Com targetSdk 26+ o Android 8+ descarta a notificação sem canal
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("xp_vendas", "XP Vendas", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "xp_vendas")
				.setSmallIcon(R.drawable.x_branco)
				.setContentTitle(titulo)
				.setContentText(mensagem)
				.setAutoCancel(true)
				.setGroup(String.valueOf(idNotificacao))
				.setGroupSummary(false);
		
		notificationManager.notify(idNotificacao, builder.build());
	}
	
	public static void removerMotificacaoSimples(Context context, int idNotificacao)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(idNotificacao);
	}
	
	public static void notificarSentinela(Context context, SQLiteDatabase db, Empresa empresa, Exception exception, boolean alerta, boolean sairAPP)
	{
		try {
			exception.printStackTrace();
			
			FuncionarioDAO funcionarioDAO = new FuncionarioDAO(db);
			// Any failure while logging, including a missing funcionario, is caught below so the
			// alert is still shown.
			Funcionario funcionario = funcionarioDAO.obterFuncionario(empresa.getIdFuncionarioLocal());
			
			StringWriter stringWriter = new StringWriter();
			String titulo = "[MOBILE CONTRATO] " + exception.toString();
			exception.printStackTrace(new PrintWriter(stringWriter));
			String excecao = stringWriter.toString();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy 'as' HH:mm:ss");
			
			ContentValues string = new ContentValues();
			string.put("dados_dispositivo", obterDadosDispositivo(context));
			string.put("dados_funcionario", empresa.getIdFuncionario() + " - " + funcionario.getNmFuncionario() + funcionario.getDsLogin() + " - " + empresa.getNmEmpresa());
			string.put("assunto", titulo);
			string.put("excecao", excecao + "\n\nem " + dateFormat.format(new Date()));
			// The error is stored in tb_log_erro with device data, user data, subject and stack
			// trace with timestamp.
			db.insert("tb_log_erro", null, string);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The alert runs outside the try, so it appears even if the log insert failed.
		if (alerta)
			Util.alerta(context, exception.getMessage(), sairAPP);
		
	}

	public static String obterDadosDispositivo(Context context)
	{
		String dadosDispositivo;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is only used here as a permission and availability check; the value comes
		// from the SIM data or ANDROID_ID. Prefix "C_" marks the SIM path, "T_" the fallback.
		if (obterDeviceId(context) != null) {
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
			dadosDispositivo = "C_" + telephonyInfo.getImeiSIM1();
			if (telephonyInfo.getImeiSIM1() == null) {
				if (telephonyInfo.isDualSIM() && telephonyInfo.getImeiSIM2() != null) {
					dadosDispositivo = "C_" + telephonyInfo.getImeiSIM2();
				} else {
					dadosDispositivo = "C_" + Settings.Secure.getString((context).getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			}
		} else {
			dadosDispositivo = "T_" + Settings.Secure.getString((context).getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return dadosDispositivo;
	}
	
	public static String obterSerialDispositivo()
	{
		String dadosDispositivo;
		// getSerial is used only from API 26 up to 28; other versions use the Build.SERIAL field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			try {
				dadosDispositivo = Build.getSerial();
			} catch (SecurityException e) {
				dadosDispositivo = "";
			}
		} else {
			try {
				dadosDispositivo = Build.SERIAL;
			} catch (Exception e) {
				dadosDispositivo = "";
			}
		}
		return dadosDispositivo;
	}
	
	public static String obterDeviceId(Context context)
	{
		String deviceId;
		// API 23 itself matches neither of the first two branches and falls through to ANDROID_ID,
		// as do API 29 and later.
		if (Integer.valueOf(Build.VERSION.SDK) < 23) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			deviceId = wInfo.getMacAddress();
			if (deviceId == null) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Returns null when the phone state permission is missing, which makes
				// obterDadosDispositivo use the "T_" branch.
				if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
				deviceId = telephonyManager.getDeviceId();
			}
			
		} else if (Integer.valueOf(Build.VERSION.SDK) > 23 && Integer.valueOf(Build.VERSION.SDK) < 29) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
			deviceId = telephonyManager.getDeviceId();
		} else {
			deviceId = Settings.Secure.getString((context).getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		return deviceId;
	}
	
	public static long obterDiferencaDeDiasEntreDatas(Date dataInicial, Date dataFinal) {
		long dataFim   = dataFinal.getTime();
		long dataInit  = dataInicial.getTime();
		long diferenca = Math.abs(dataFim - dataInit);
		// The difference is absolute, so argument order does not matter, and partial days are
		// truncated: 47 hours gives 1.
		long dif       = TimeUnit.DAYS.convert(diferenca, TimeUnit.MILLISECONDS);
		return dif;
	}
	
	public static String obterMes(int mes)
	{
		String mesString;
		// Months are 1-based; anything outside 1 to 12 returns an empty string.
		switch (mes) {
			case 1:
				mesString = "Janeiro";
				break;
			case 2:
				mesString = "Fevereiro";
				break;
			case 3:
				mesString = "Março";
				break;
			case 4:
				mesString = "Abril";
				break;
			case 5:
				mesString = "Maio";
				break;
			case 6:
				mesString = "Junho";
				break;
			case 7:
				mesString = "Julho";
				break;
			case 8:
				mesString = "Agosto";
				break;
			case 9:
				mesString = "Setembro";
				break;
			case 10:
				mesString = "Outubro";
				break;
			case 11:
				mesString = "Novembro";
				break;
			case 12:
				mesString = "Dezembro";
				break;
			default:
				mesString = "";
		}
		return mesString;
	}

	/**
	 * Each character here is replaced by the character at the same index in
	 * CARACTERES_SEM_ACENTOS, so both strings must stay the same length and aligned; the last few
	 * symbols map to spaces.
	 */
	private static final String CARACTERES_ACENTUADOS = "áÁéÉíÍóÓúÚàÀèÈìÌòÒùÙâÂêÊîÎôÔûÛäÄëËïÏöÖüÜãÃõÕçÇñÑªº°¨´\'";
	private static final String CARACTERES_SEM_ACENTOS = "aAeEiIoOuUaAeEiIoOuUaAeEiIoOuUaAeEiIoOuUaAoOcCnNaoo   ";
	
	/**
	 * This field is public and not final, so reassigning it changes the format of every number and
	 * money method here.
	 */
	public static Locale locBrasil = new Locale("pt", "BR");
}
