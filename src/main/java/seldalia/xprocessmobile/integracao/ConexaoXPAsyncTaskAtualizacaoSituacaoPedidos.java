/*
 * Refreshes the status of this company's synchronized, non-cancelled local orders from a server
 * load and, when vendedorDAO.existeMeta() returns true, also replaces the seller goal.
 * onPreExecute opens the shared database connection, sets the request parameters and maps each
 * server order number to its local id. doInBackground starts a worker thread that, under a static
 * lock, posts the parameters and writes the response to a file in the app's files directory. It
 * then reads that file back and updates tb_pedido. The connection, parameters and order map are
 * fields shared by these steps, and fecharConexao closes the connection and cancels the task at
 * the end.
 */
package seldalia.xprocessmobile.integracao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.vendedor.VendedorDAO;
import seldalia.xprocessmobile.integracao.model.DadosMetaVendedor;
import seldalia.xprocessmobile.integracao.model.DadosSituacaoPedido;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos extends AsyncTask<Void, Void, Void> {

	private Context context;

	private Parametros parametros;

	private Gson gson;

	private String diretorioApp = "";
	private String versionName = "";
	private int versionCode;
	 
	private Empresa empresa;
	
 	private ConnectBanco connectBanco;
	private SQLiteDatabase con;
	
	/**
	 * Key is nr_pedido_sistema (the server's order number) and value is the local id_pedido;
	 * importarSituacaoPedidos removes each entry once it has been used.
	 */
	private HashMap<Integer, Integer> hmPedidos;

	private VendedorDAO vendedorDAO;
	
	private Thread threadMensagem = null;
	
	/**
	 * Static, so the worker threads of all instances in the process run the download and import
	 * one at a time.
	 */
	private static final Object bloqueio = new Object();
 
	public ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos(Context context, Empresa empresa) {
		this.context = context;
		this.empresa = empresa;
		// Stays 1 and versionName stays "" when the package lookup below throws, because that
		// exception is swallowed.
		this.versionCode = 1;
		
		this.parametros = new Parametros();
		this.parametros.setIdEmpresa(this.empresa.getIdEmpresa());
		this.parametros.setIdVendedor(this.empresa.getIdVendedor());
		this.parametros.setIdfuncionario(this.empresa.getIdFuncionario());

		diretorioApp = this.context.getFilesDir().getPath() + "/integracao/";

		gson = new Gson();

		try {
			this.versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
			this.versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
		} catch (Exception e) { }
	}

	@Override
	protected void onPreExecute() {
		String sql;
		Cursor rs;

		try {
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);

			this.parametros.setTipoCarga("SITUACAO_PEDIDO");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_SITUACAO_PEDIDO.txt");
			this.parametros.setDsLink(this.empresa.getDsLink());
			this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
			
			this.hmPedidos = new HashMap<>();

			this.connectBanco = new ConnectBanco(context);
			this.con = this.connectBanco.abrirConexao();

			this.exibirMensagem("Situação dos Pedidos",
								"Atualizando Informação da Situação dos Pedidos", 2);

			// Candidate orders are those already synchronized, not cancelled, and belonging to
			// this local company.
			sql = "select id_pedido, nr_pedido_sistema from tb_pedido where in_status <> 'CANCELADO' and id_empresa_local = ? and in_sincronizado = 'S' ";
			rs = this.con.rawQuery(sql,  new String[]{"" + this.empresa.getIdEmpresaLocal()});

			// The list starts with "0" so it is never empty; for example, server numbers 15 and 22
			// give "0,15,22".
			String idsPedidos = "0";
			if (rs.moveToFirst()) {
				do {
					// Column 1 is nr_pedido_sistema and column 0 is id_pedido, so the map is
					// looked up by server number.
					this.hmPedidos.put(rs.getInt(1), rs.getInt(0));

					idsPedidos = idsPedidos + "," + rs.getInt(1);

				} while ( rs.moveToNext() );
			}
			rs.close();

			this.parametros.setNrPedidosMobile(idsPedidos);

			// The DAO gets the same open connection, which fecharConexao closes after the worker
			// finishes.
			this.vendedorDAO = new VendedorDAO(context, empresa, con);
			
		} catch (Exception ex) {
			// Failures are only printed, and doInBackground still runs with whatever fields were
			// set before the error.
			ex.printStackTrace();
		}
	}

	private void exibirMensagem(final String titulo, final String mensagem, final int id) {
		// Null or empty messages show nothing. Id 2 and id 3 notifications are removed in
		// fecharConexao, while id 0 carries error messages.
		if (mensagem == null || mensagem.isEmpty()) return;

		Util.notificacaoSimples(context,titulo, mensagem, id);
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// The work runs on a separate thread, so doInBackground returns as soon as the thread has
		// started.
		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (bloqueio) {	
					// Checked once the lock is held, so a task cancelled while waiting does no
					// download; the file deletion after the synchronized block still runs.
					if (isCancelled()) return;
					
					String msg = "";

					/* Falhas de conexão são repetidas até a terceira tentativa */
					boolean continuar = true;
					// k counts the download attempts made so far.
					int k = 0;
					
					try {
						do {
							k++;

							try {
								continuar = true;

								HttpClient httpClient;
								HttpPost httpPost;

								if (! (new VerificaConexao(context).existeConexao()) ){
									throw new Exception("Sem conexão");
								}
								
								httpClient = new DefaultHttpClient();
									
								httpPost = new HttpPost(parametros.getUrl());
				
								// Pairs are refilled from the current parameters before each
								// attempt's form entity is built.
								parametros.alimentarPairs();
								
								httpPost.setEntity(new UrlEncodedFormEntity(parametros.getPairs()));
								
								HttpResponse httpResponse = httpClient.execute(httpPost);
								
							    BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
								 
							    StringBuffer sb = new StringBuffer("");
								 
							    String line = "";

							    while ((line = reader.readLine()) != null) {
							    	sb.append(line);
							    }
								 
							    reader.close();

								File file = new File(diretorioApp + parametros.getNmArquivoCarga());

								file.getParentFile().mkdirs();

								// When getInCompactado is "S", the body is handled as base64 zip
								// content and unpacked into the file; otherwise the raw text is
								// written with the platform default charset.
								if ("S".equals(parametros.getInCompactado())) {
									Util.descompactarZipBase64(sb.toString(), file);
									
								} else {
									
									FileOutputStream fos = new FileOutputStream(file);

									fos.write(sb.toString().getBytes());
									fos.close();
								}

								continuar = false;
								
							} catch (Exception ex) {
								// Connection-type messages are retried: attempts 1 and 2 loop
								// again, and attempt 3 stops with the connection error text. Any
								// other message stops at once with "ERRO: " plus the message.
								if (ex.getMessage().indexOf("Connection") != -1 || ex.getMessage().indexOf("Unable to resolve host") != -1 || ex.getMessage().indexOf("EHOSTUNREACH") != -1) {
									if (k < 3) {
										continuar = true;
										
									} else {
										continuar = false;
										msg = "ERRO: Não consegui conexão com o servidor.\nVerifique sua Internet.";
									}
									
								} else {
									continuar = false;
									msg = "ERRO: " + ex.getMessage();
								}
							}
							
						} while (continuar);

						// After a download error the flow still reads and imports whatever the
						// load file holds.
						if (msg.startsWith("ERRO")) {
							exibirMensagem("Situação dos Pedidos", msg, 0);
						}
						
					    BufferedReader bf = null;
						String primeiraLinha = "";
						String[] retornoJava;

						try {
							// A missing or unreadable file leaves primeiraLinha as "".
							bf = new BufferedReader(new FileReader(diretorioApp + parametros.getNmArquivoCarga()));

							primeiraLinha = bf.readLine();

							
							if (primeiraLinha == null) {
								primeiraLinha = "";	
							}
							
						} catch (Exception ex) {
							primeiraLinha = "";
						}

						retornoJava = primeiraLinha.split("\n");
						
						bf.close();

						// This check uses the file's first line but shows msg, which is empty
						// after a successful download, so exibirMensagem then shows nothing.
						if (retornoJava[0].startsWith("ERRO")) {
							exibirMensagem("Situação dos Pedidos", msg, 0);
						}
						
						// Throws if the load file cannot be opened; the outer catch prints it, and
						// the finally block still closes everything.
						importarSituacaoPedidos();
						
						/* Verifica se tem Meta */
						if (vendedorDAO.existeMeta()) {
							exibirMensagem("Meta Vendedor", "Atualizando Meta do Vendedor", 3);
							// This overwrites the shared parametros with the goal load's type, URL
							// and file name.
							sincronizarMetaVendedor();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs on success or failure; it closes the connection, clears
						// notifications 2 and 3 and cancels the task.
						fecharConexao();
					}

					// If sincronizarMetaVendedor ran, the file name in parametros is now the goal
					// file, and that is the file deleted here.
					Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
				}
				
				// Outside the lock, so it also runs when the cancellation check returned early.
				Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
				
				interrupt();
			}
		};
		
		thread.start();

		return null;
	}

	/**
	 * Reads only the first line of the load file as ISO-8859-1 and parses it as a JSON array of
	 * DadosSituacaoPedido.
	 */
	private void importarSituacaoPedidos()  throws Exception { 
		BufferedReader bf = null;
		String sb = "";
		ArrayList<DadosSituacaoPedido> lista;

		try {
			bf = new BufferedReader(new InputStreamReader(new FileInputStream(diretorioApp + parametros.getNmArquivoCarga()), "ISO-8859-1"));

			sb = bf.readLine();
			
		} catch (Exception ex) {
			throw new Exception("Não encontrei o " + parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
		}

		try {
			Type colType = new TypeToken<ArrayList<DadosSituacaoPedido>>() {}.getType();
			
			lista = gson.fromJson(sb, colType);
			
			// A null or empty array updates nothing.
			if (lista == null || lista.size() == 0) return;
			int idPedido;
			
			for (DadosSituacaoPedido dadosSituacaoPedido: lista) {
				
				try {
					idPedido = 0;
					
					exibirMensagem("Situação dos Pedidos",
							"Atualizando Situação do Pedido X2 Nº " + dadosSituacaoPedido.getNrPedido(), 2);

					
					// Removing the entry means a repeated order number updates only once; if 15
					// appears twice, the second lookup misses, idPedido stays 0 and that entry is
					// skipped.
					if (this.hmPedidos != null && this.hmPedidos.size() > 0 && this.hmPedidos.containsKey(dadosSituacaoPedido.getNrPedido())) {
						idPedido  = this.hmPedidos.get(dadosSituacaoPedido.getNrPedido());
						
						this.hmPedidos.remove(dadosSituacaoPedido.getNrPedido());
					}
					
					// Server orders that have no matching local order are skipped.
					if (idPedido > 0) {
						
						ContentValues valores = new ContentValues();
						valores.put("in_status_externo", dadosSituacaoPedido.getInStatus());
						
						// The local in_status is overwritten only for CANCELADO, while the
						// external status fields are always written.
						if ("CANCELADO".equals(dadosSituacaoPedido.getInStatus())) {
							valores.put("in_status", dadosSituacaoPedido.getInStatus());
						}
						
						valores.put("ds_situacao_pedido_externo", dadosSituacaoPedido.getInStatus());
						
						this.con.update("tb_pedido",  valores, "id_pedido = ?", new String[] {"" + idPedido});
					}

				} catch (Exception ex) {
					// A failure on one order is printed, and the loop goes on to the next order.
					ex.printStackTrace();
				}
			}
				
		} catch (Exception ex) { 
			throw ex;
		}
	}
 
	/**
	 * Each step has its own try, so a failure in one step does not skip the others.
	 */
	private void fecharConexao() {
		try {
			this.connectBanco.fecharConexao(this.con);

		} catch (Exception ex) { }
		
		try {
			Util.removerMotificacaoSimples(context, 2);
		} catch (Exception ex) { }

		try {
			Util.removerMotificacaoSimples(context, 3);
		} catch (Exception ex) { }

		try {
			// cancel(true) makes isCancelled() true for this task after the work has run.
			this.cancel(true);
		} catch (Exception ex) { }
	}
	
	/**
	 * Downloads the goal load in a single attempt with no retry; connection-type messages become a
	 * fixed connection error text, and other errors become "ERRO: " plus the message.
	 */
	private void sincronizarMetaVendedor() throws Exception  {
		String sb = "";

		this.parametros.setDsVersaoApp(this.versionName);
		this.parametros.setNrVersaoCodeApp(this.versionCode);

		this.parametros.setTipoCarga("META_VENDEDOR");
		this.parametros.setMensagemThread("Sincronizando Meta do Vendedor");
		this.parametros.setNmArquivoCarga("/SELDALIA_META_VENDEDOR.txt");
		this.parametros.setDsLink(this.empresa.getDsLink());
		this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

		try {
			try {
				HttpClient httpClient;
				HttpPost httpPost;

				if (! (new VerificaConexao(context).existeConexao()) ){
					throw new Exception("Sem conexão");
				}
				
				httpClient = new DefaultHttpClient();
					
				httpPost = new HttpPost(this.parametros.getUrl());

				this.parametros.alimentarPairs();
				
				httpPost.setEntity(new UrlEncodedFormEntity(this.parametros.getPairs()));
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
			    BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				 
			    StringBuffer sb2 = new StringBuffer("");
				 
			    String line = "";
			    
			    while ((line = reader.readLine()) != null) {
			    	sb2.append(line);
			    }
				 
			    reader.close();
			    
				File file = new File(this.diretorioApp + this.parametros.getNmArquivoCarga());

				file.getParentFile().mkdirs();

				if ("S".equals(this.parametros.getInCompactado())) {
					Util.descompactarZipBase64(sb2.toString(), file);
					
				} else {
					
					FileOutputStream fos = new FileOutputStream(file);

					fos.write(sb2.toString().getBytes());
					fos.close();
				}
				
			} catch (Exception ex) {
				if (ex.getMessage().indexOf("Connection") != -1 || ex.getMessage().indexOf("Unable to resolve host") != -1) {
					sb = "ERRO: Não consegui conexão com o servidor.\nVerifique sua Internet.";
					
				} else {
					sb = "ERRO: " + ex.getMessage();
				}
			}
			
		    if (sb.startsWith("ERRO")) {
				exibirMensagem("Meta Vendedor", sb, 0);
			}
			
		    BufferedReader bf = null;
			String primeiraLinha = "";
			String[] retornoJava;

			try {
				bf = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));

				primeiraLinha = bf.readLine();

				
				if (primeiraLinha == null) {
					primeiraLinha = "";	
				}
				
			} catch (Exception ex) {
				primeiraLinha = "";
			}

			retornoJava = primeiraLinha.split("\n");
			
			bf.close();

			if (retornoJava[0].startsWith("ERRO")) {
				exibirMensagem("Situação dos Pedidos", sb, 0);
			}
			
			// Runs even after a download error, and throws if the goal file cannot be opened.
			this.importarMetaVendedor();

		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void importarMetaVendedor()  throws Exception { 
		BufferedReader bf = null;
		String sb = "";
		DadosMetaVendedor dadosMetaVendedor;

		try {
			bf = new BufferedReader(new InputStreamReader(new FileInputStream(this.diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));

			sb = bf.readLine();
			
		} catch (Exception ex) {
			throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
		}

		try {
			// The goal load is one JSON object, not an array.
			dadosMetaVendedor = gson.fromJson(sb, DadosMetaVendedor.class);
			
			// Existing goals are deleted before the new value is checked, so a null result or a
			// vlMeta of 0 leaves no goal stored.
			this.vendedorDAO.excluirMetas();
			
			if (dadosMetaVendedor != null && dadosMetaVendedor.getVlMeta() > 0) {
				// If adicionarMetaVendedor throws, the transaction is never marked successful and
				// endTransaction rolls the insert back.
				this.con.beginTransaction();
	
				try {
					this.vendedorDAO.adicionarMetaVendedor(dadosMetaVendedor);
					this.con.setTransactionSuccessful();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					this.con.endTransaction();
				}
			} 
		} catch (Exception ex) { 
			throw ex;
		}
	}
}
