/*
 * Registers this device's access with the server. onPreExecute opens the local database, loads the
 * local employee and fills the shared Parametros with login, app and Android versions, device
 * model, serial, a device identifier and the company's mobile settings as JSON, then builds the
 * REGISTRAR_ACESSO URL. doInBackground only starts a thread that asks for the device location, so
 * the real work happens in onLocation: it copies the coordinates into the same Parametros and
 * starts a thread that, under a class-wide lock, posts them, writes the reply to a load file and
 * reads its first line. It then closes the database, removes notification 4 and cancels the task.
 * onPreExecute must run before onLocation, because the database connection and the URL are only
 * set there.
 */
package seldalia.xprocessmobile.integracao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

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
import java.text.SimpleDateFormat;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.funcionario.FuncionarioDAO;
import seldalia.xprocessmobile.integracao.model.ConfiguracaoEmpresaMobile;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Funcionario;
import seldalia.xprocessmobile.model.Localizacao;
import seldalia.xprocessmobile.util.ILocation;
import seldalia.xprocessmobile.util.LocalizacaoDispositivoLocationAPI;
import seldalia.xprocessmobile.util.TelephonyInfo;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

/**
 * Implements ILocation so this task can be handed to LocalizacaoDispositivoLocationAPI as the
 * listener that receives onLocation.
 */
public class ConexaoXPAsyncTaskRegistrarAcesso extends AsyncTask<Void, Void, Void> implements ILocation  {

	private Context         context       = null;
	/**
	 * Opened in onPreExecute and closed in fecharConexao once the sending thread ends.
	 */
	private ConnectBanco    connectBanco  = null;
	private SQLiteDatabase  con           = null;
	/**
	 * Shared state: filled in onPreExecute and onLocation, then read by the sending thread for the
	 * URL, form pairs, load file name and compression flag.
	 */
	private Parametros      parametros    = null;
	private Empresa         empresa       = null;
	private Gson            gson          = null;

	/**
	 * Replies are written to this directory plus getNmArquivoCarga(); it lies under the app's
	 * internal files directory.
	 */
	private String diretorioApp = "";

	/**
	 * Static, so sending threads from every instance of this task take turns rather than only
	 * those of one instance.
	 */
	private final static Object bloqueio = new Object();


	/*
	 * Construtor
	 */
	public ConexaoXPAsyncTaskRegistrarAcesso(Context context, Empresa empresa) {
		this.context       = context;
		this.empresa       = empresa;
		this.parametros    = new Parametros();
		// For example, a files directory of /data/x/files gives /data/x/files/integracao/.
		this.diretorioApp  = this.context.getFilesDir().getPath() + "/integracao/";
		this.gson          = new Gson();
	}

	/*
	 * Execucao antes da conexao
	 */
	@Override
	protected void onPreExecute() {

		// If the lookup yields no employee, the getNmFuncionario call below throws into the catch,
		// and no later parameter, the URL included, gets set.
		Funcionario funcionario  = null;

		try {
			/* Abrindo conexao com o banco */
			this.connectBanco  = new ConnectBanco(context);
			this.con           = this.connectBanco.abrirConexao();

			/* Obtendo o Funcionario local */
			FuncionarioDAO funcionarioDAO = new FuncionarioDAO(this.con);
			funcionario = funcionarioDAO.obterFuncionario(empresa.getIdFuncionarioLocal());

			/* Passando as informacoes para o Objeto Conexao enviar para o servidor */
			
			parametros.setMensagemThread("Registrando Acesso");
			parametros.setIdSistemaProtheus(empresa.getIdSistemaProtheus());
			// Spaces become underscores after Util.retirarAcentos, e.g. "Ana Maria" is sent as
			// "Ana_Maria".
			parametros.setNmFuncionario(Util.retirarAcentos(funcionario.getNmFuncionario()).replaceAll(" ", "_"));
			parametros.setDsLogin(funcionario.getDsLogin());
			parametros.setDsVersaoApp(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			parametros.setNrVersaoCodeApp(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			parametros.setDsVersaoAndroid(android.os.Build.VERSION.RELEASE);
			// e.g. brand "samsung" and model "SM-A105" give "samsung-SM-A105".
			parametros.setDsModeloAparelho(Build.BRAND + "-" + Build.MODEL);
			
			String serialDispositivo = Util.obterSerialDispositivo();
			// A serial reported as "unknown", in any letter case, is treated as having no serial.
			if ("unknown".equalsIgnoreCase(serialDispositivo)) {
				serialDispositivo = "";
			}
			
			// The serial is sent only when non-blank, prefixed by the brand with spaces as
			// underscores, e.g. "samsung_ABC123".
			if (!serialDispositivo.trim().isEmpty()) {
				parametros.setDsSerialDispositivo(Build.BRAND.replace(" ", "_") + "_" + serialDispositivo);
			}
			
			parametros.setIdMobileEntidade(empresa.getIdMobileEntidade());
			
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// verifica se o aparelho possui IMEI
			if (Util.obterDeviceId(context) != null) {
				
				// pega IMEI do Device
				TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this.context);
				
				parametros.setImei("C_" + telephonyInfo.getImeiSIM1());
				
				if (telephonyInfo.getImeiSIM1() == null) {
					if (telephonyInfo.isDualSIM() && telephonyInfo.getImeiSIM2() != null) {
						parametros.setImei("C_" + telephonyInfo.getImeiSIM2());
					} else {
						parametros.setImei("C_" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
					}
				}
			
			} else {
				// Se nao possui IMEI, usa o ANDROID_ID
				parametros.setImei("T_" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
			}
			
			// Only these four company flags are copied; the object goes to the server as a JSON
			// string.
			ConfiguracaoEmpresaMobile configuracaoMobile = new ConfiguracaoEmpresaMobile();
			
			configuracaoMobile.setInExibePesoProduto(empresa.getInExibePesoProduto());
			configuracaoMobile.setInExibeObservacaoInternaPedido(empresa.getInExibeObservacaoInternaPedido());
			configuracaoMobile.setInEnviarEmailSincronizarPedido(empresa.getInEnviarEmailSincronizarPedido());
			configuracaoMobile.setInEnvioPedidoAutomaticoFuncionario(empresa.getInEnvioPedidoAutomaticoFuncionario());
			
			parametros.setConfiguracaoEmpresaMobile(gson.toJson(configuracaoMobile));
			
			parametros.setUrl(URLConexao.montarURLConexao("REGISTRAR_ACESSO", this.parametros));

		} catch (Exception erro) {
			// Failures are only printed, so the task goes on with whatever parameters were set
			// before the error.
			erro.printStackTrace();
		}
	}

	/**
	 * Exibir Mensagem
	 * @param mensagem
	 * @param idNotificacao
	 */
	private void exibirMensagem(String mensagem, int idNotificacao) {
		// Null or empty messages show nothing. Id 4 is the same notification id that fecharConexao
		// removes.
		if (mensagem != null && !mensagem.isEmpty()) {
			Util.notificacaoSimples(context, "Registro de Acesso", mensagem, idNotificacao);
		}
	}
	
	/*
	 * Preparar para enviar as informacoes para o site
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		
		// efetua consulta de localizacao na thread
		Thread threadConsultaLocalizacao = new Thread() {
			// The first request passes no listener; only the second passes this task, which is how
			// onLocation is reached.
			public void run() {
				
				// consulta a localizacao pela Location API
				new LocalizacaoDispositivoLocationAPI(context).obterLocalizacao();
				
				// consulta a localizacao informando este objeto como ouvinte
				new LocalizacaoDispositivoLocationAPI(context, ConexaoXPAsyncTaskRegistrarAcesso.this).obterLocalizacao();
				
				interrupt();
			}
		};
		
		// doInBackground returns at once, so the AsyncTask's own work ends before the access is
		// sent; sending runs on the threads started here and in onLocation.
		threadConsultaLocalizacao.start();
		
		return null;
	}

	/**
	 * Receives the location result; a null location leaves the new Localizacao as constructed,
	 * with GPS not marked active, and its values are still sent.
	 */
	@Override
	public void onLocation(Location location) {
		
		Localizacao localizacao = null;
		
		try {
			
			// Pattern day/month/year hours:minutes:seconds, applied to the fix time in
			// milliseconds.
			SimpleDateFormat sdf    = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

			localizacao  = new Localizacao();
			
			// exibe status do gps
			if (location != null) {
				localizacao.setLatitude(location.getLatitude());
				localizacao.setLongitude(location.getLongitude());
				localizacao.setPrecisao(location.getAccuracy());
				localizacao.setData(sdf.format(location.getTime()));
				localizacao.setProvider(location.getProvider());
				localizacao.setGpsAtivo(true);
			}
			
			// Copied into Parametros before the sending thread starts, so that thread posts these
			// coordinates.
			parametros.setLatitude(localizacao.getLatitude());
			parametros.setLongitude(localizacao.getLongitude());
			parametros.setPrecisao(localizacao.getPrecisao());
			
			// Thread para registrar o acesso com a localizacao no servidor
			Thread threadEnviarLocalizacao = new Thread() {
				
				public void run() {
					
					/* Uma thread espera a outra terminar */
					synchronized (bloqueio) {
						
						// fecharConexao cancels the task after a send, so any later thread for
						// this task that was waiting on the lock returns here without sending or
						// deleting anything.
						if (isCancelled()) {
							return;
						}
						
						try {
	
							String  mensagem               = "";
							// Loop flag: reset at the start of each pass and set again only for a
							// connection-type error on attempts 1 or 2, so there are at most three
							// attempts.
							boolean tratarConexaoExcecao   = true;
							int     nrTentativasConectar   = 0;
							String  linhaArquivo           = "";
							
							exibirMensagem("Registrando Acesso...", 4);
							
							// tenta conectar pelo menos 3 vezes antes de finalizar
							while (tratarConexaoExcecao) {
								
								tratarConexaoExcecao = false;
								
								nrTentativasConectar++;
							    try {
							    	VerificaConexao VerificaConexao = new VerificaConexao(context);
									// With no network the message "Sem conexão" matches none of
									// the retry texts, so there is no retry and mensagem becomes
									// "ERRO: Sem conexão".
									if (!VerificaConexao.existeConexao()) {
										throw new Exception("Sem conexão");
									}
							    	
							    	HttpClient httpclient    = new DefaultHttpClient();
							        HttpPost   httppost      = new HttpPost(parametros.getUrl());
							        HttpResponse responseWEB = null;
		
							        // Runs just before getPairs, which supplies the form fields of
							        // the POST.
							        parametros.alimentarPairs();
							        
							        //Set various Parameters values
							        httppost.setEntity(new UrlEncodedFormEntity(parametros.getPairs()));
		
							        //Envia a requisicao ao servidor
							        responseWEB = httpclient.execute(httppost);
		
							        String line = null;
							        
							        //Read the Response of server
							        BufferedReader reader = new BufferedReader(new InputStreamReader(responseWEB.getEntity().getContent()));
							        // readLine drops line breaks, so the reply is stored as one
							        // string with its lines joined.
							        StringBuffer responseActionStr = new StringBuffer("");
							        while ((line = reader.readLine()) != null) {
							        	responseActionStr.append(line);
							        }
							        reader.close();
							        File arquivoCarga = new File(diretorioApp + parametros.getNmArquivoCarga());
							        
							        // Creates the integracao directory on first use so the file
							        // can be written.
							        arquivoCarga.getParentFile().mkdirs();
							        
							         /* Se for compactado, descompactar e gravar arquivo. Senao grava o arquivo diretamente */
							        if ("S".equals(parametros.getInCompactado())) {
							        	Util.descompactarZipBase64(responseActionStr.toString(), arquivoCarga);
							        } else {
							        	/* Escrevendo no arquivo o retorno do servidor */
							        	FileOutputStream fos = new FileOutputStream(arquivoCarga);
							        	fos.write(responseActionStr.toString().getBytes());
							        	fos.close();
							        }
		
							        tratarConexaoExcecao = false;
		
							    } catch (Exception erro) {
									// Retries depend only on the exception message text. E.g.
									// "Connection refused" on attempt 1 sets the flag again, while
									// on attempt 3 it yields the no-connection message instead.
									if (erro.getMessage().indexOf("Connection") > -1 || erro.getMessage().indexOf("Unable to resolve host") > -1 || erro.getMessage().indexOf("EHOSTUNREACH") > -1) {
										if (nrTentativasConectar<3) {
											tratarConexaoExcecao = true;
										} else {
											mensagem = "ERRO: Não consegui conexão com o servidor.\nVerifique sua Internet.";
										}
									} else {
										mensagem = "ERRO: " + erro.getMessage();
									}
								}
							    
								// Runs only after the last pass. Since the stored reply has no
								// line breaks, the first line read is the whole uncompressed
								// reply, and a failed read gives "".
								if (!tratarConexaoExcecao) {
									/* Verificando se deu erro no servidor */
									if (mensagem.startsWith("ERRO")) {

									}
									BufferedReader leitor = null;
									try {
										/* Ler o arquivo para verificar se deu erro */
										leitor = new BufferedReader(new FileReader(diretorioApp + parametros.getNmArquivoCarga()));
										linhaArquivo = ((linhaArquivo = leitor.readLine()) == null ? "" : linhaArquivo);
									} catch (Exception erroLeitura) {
										linhaArquivo = "";
									}
									String linha = ((linhaArquivo.split("\n"))[0]);
									leitor.close();
								}
							}
	
						} catch(Exception erro) {
							// Errors that escape the retry loop are only printed; the finally
							// block still runs.
							erro.printStackTrace();
						} finally {
							
							// Runs once per send, whether it succeeded or failed, closing the
							// database, clearing notification 4 and cancelling the task.
							fecharConexao();
						}
						
						/* Excluindo o arquivo de carga caso exista. Limpeza */
						Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
					}
					
					/* Excluindo o arquivo de carga caso exista. Limpeza */
					Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
					this.interrupt();
				}
			};
			threadEnviarLocalizacao.start();
			
		} catch (Exception erro) {
			erro.printStackTrace();
		}
	}
	
	/**
	 * Fecha conexao
	 */
	private void fecharConexao() {
		// Each step has its own try, so a failure closing the database does not stop the
		// notification removal or the cancel.
		try {
			this.connectBanco.fecharConexao(this.con);
		} catch (Exception erro) {}
		
		try {
			/* Remover a notificacao da sincronizacao */
			Util.removerMotificacaoSimples(context, 4);
		} catch (Exception erro) {}
		
		try {
			// Marks the task cancelled, which makes any other sending thread of this task return
			// at its isCancelled check.
			this.cancel(true);
		} catch (Exception erro) {}
	}
}
