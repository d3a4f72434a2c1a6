/*
 * Downloads a sync file on a background thread while a progress dialog is shown, by POSTing the
 * form fields held in Parametros to its URL. The response is saved under files/integracao/ with
 * the name Parametros gives, the same path Carga.importarDados reads. onPreExecute opens a dialog
 * or reuses one passed in, and doInBackground makes up to three attempts on connection-type
 * failures. It then writes the body either as plain text or through Util.descompactarZipBase64,
 * and checks the saved file's first line for a server "ERRO" message. Results are never thrown:
 * RetornoConexao carries the outcome text and the dialog, which onPostExecute then closes.
 */
package seldalia.xprocessmobile.integracao;

import android.content.Context;
import android.os.AsyncTask;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.integracao.model.RetornoConexao;
import seldalia.xprocessmobile.util.ThreadProgressDialog;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class ConexaoXPAsyncTask extends AsyncTask<Void, Void, RetornoConexao> {

	private Parametros parametros;
	private Context context;
	private String diretorioApp = "";

	/**
	 * Created or taken over on the UI thread in onPreExecute, updated from doInBackground, and
	 * closed and cleared in onPostExecute.
	 */
	public ThreadProgressDialog threadProgressDialog = null;

	public ConexaoXPAsyncTask(Context context, Parametros parametros) {
		this.context = context;
		this.parametros = parametros;
		this.diretorioApp = this.context.getFilesDir().getPath() + "/integracao/";
	}

	@Override
	protected void onPreExecute() {
		// A dialog handed in through Parametros is reused, with only its message replaced, so
		// several steps can share one dialog.
		if(parametros.getThreadProgressConexao() == null ) {
			threadProgressDialog = new ThreadProgressDialog(context, parametros.getMensagemThread() + "\n\nAguarde...");
			threadProgressDialog.abrirThread();
		}
		else {
			threadProgressDialog = parametros.getThreadProgressConexao();
			threadProgressDialog.alterarThread(parametros.getMensagemThread());
		}
	}

	@Override
	protected void onPostExecute(RetornoConexao retornoConexao) {
		super.onPostExecute(retornoConexao);
		try {
			cancel(true);
			// The dialog is closed even when it came from Parametros; any exception here is
			// swallowed so finishing the task cannot fail.
			threadProgressDialog.finalizarThread();
			threadProgressDialog = null;
		}
		catch (Exception e) {
		}
	}

	@Override
	protected RetornoConexao doInBackground(Void... params) {

		// If the task was cancelled before starting, null is returned; AsyncTask then calls
		// onCancelled instead of onPostExecute.
		if (isCancelled()) 
			return null; 

		RetornoConexao retornoConexao = new RetornoConexao();
		retornoConexao.setThreadProgressDialog(threadProgressDialog);

		BufferedReader br = null;
		// Default outcome, the same text Carga.importarDados returns; it is replaced only when an
		// error occurs.
		String retorno = "Sincronizado com Sucesso.";
		String linhas = "";
		try {

			// Tenta até 3 vezes quando a falha é de conexão
			int qtde = 0;
		 	boolean existeErro = true;
			
			// existeErro is reset on each pass and set again only for connection-type failures
			// while qtde < 3, e.g. failing on attempts 1 and 2 retries, and a failure on attempt 3
			// sets the final message; there is no pause between attempts.
			while (existeErro) {
				
				existeErro = false;
				qtde++;
				try {
					// This message contains none of the retry markers below, so having no network
					// gives "ERRO: Verifique se está conectado a Internet." at once, without
					// retries.
					if (new VerificaConexao(context).existeConexao() == false) {
						throw new Exception("Verifique se está conectado a Internet.");
					}

					// Enviando requisição
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(parametros.getUrl());

					// The pairs are rebuilt on every attempt before being form-encoded as
					// ISO-8859-1.
					parametros.alimentarPairs();

					post.setEntity(new UrlEncodedFormEntity(parametros.getPairs(), "ISO-8859-1"));

					HttpResponse httpResponse = client.execute(post);

					// Lendo retorno
					threadProgressDialog.alterarThread("Preparando" + (parametros.getMensagemThreadPreparandoArquivo().trim().length() > 0 ? " " + parametros.getMensagemThreadPreparandoArquivo() : ""));
					retornoConexao.setThreadProgressDialog(threadProgressDialog);
					BufferedReader brResposta = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

					StringBuffer sb = new StringBuffer("");
					while ((linhas = brResposta.readLine()) != null) {
						sb.append(linhas);
						// readLine strips line breaks, so compressed bodies are joined into one
						// continuous base64 string, while plain bodies get "\n" restored after
						// every line, including the last.
						if (!"S".equals(parametros.getInCompactado())) sb.append("\n");
					}

					// Fechando BufferedReader
					brResposta.close();

					// Gerando arquivo
					File arquivo = new File(diretorioApp + parametros.getNmArquivoCarga());
					// Creates the integracao directory on first use so the file can be opened for
					// writing.
					arquivo.getParentFile().mkdirs();
				
					if ("S".equals(parametros.getInCompactado())) {
						Util.descompactarZipBase64(sb.toString(), arquivo);
						
					} else {
						FileOutputStream out = new FileOutputStream(arquivo);
						out.write(sb.toString().getBytes());
						out.close();
					}
					
				} 
				catch (Exception e) {
						// Retry is decided only by substrings of the exception message; any other
						// failure ends the loop with "ERRO: " plus that message.
						if (e.getMessage().indexOf("Connection") > -1 || e.getMessage().indexOf("Unable to resolve host") > -1 || e.getMessage().indexOf("EHOSTUNREACH") > -1) {
							if (qtde < 3) 
								existeErro = true;
							else
								retorno = "ERRO: Não consegui conexão com o servidor.\nVerifique sua Internet.";
						}
						else
							retorno = "ERRO: " + e.getMessage();
				}
			}
			
			// Thrown only to reach the outer catch below, which turns the message back into
			// retorno with its "ERRO" prefix kept.
			if (retorno.startsWith("ERRO")) {
				throw new Exception(retorno);
			}

			String primeiraLinha = ""; 
			// A missing or unreadable file leaves primeiraLinha empty, so no server error is
			// detected here.
			try { 
				br = new BufferedReader(new FileReader(diretorioApp + parametros.getNmArquivoCarga()));
				linhas = br.readLine();
				primeiraLinha = linhas != null ? linhas : "";
			}
			catch (Exception e) {}

			if (primeiraLinha.trim().length() > 0) {
				String[] a = primeiraLinha.split("\n");
				primeiraLinha = a[0];
			}
			
			br.close();

			// The server can answer with a body starting with "ERRO"; that first line becomes the
			// returned message.
			if (primeiraLinha.startsWith("ERRO")) {
				throw new Exception(primeiraLinha);
			}

			}catch (Exception e) {
				e.printStackTrace();
				// Every failure ends here, so the caller reads the outcome from getRetorno rather
				// than catching an exception.
				retorno = e.getMessage();
		    }

		retornoConexao.setRetorno(retorno);

		return  retornoConexao;
	}
}
