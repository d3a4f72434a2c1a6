/*
 * Authenticates a user when the app starts, either online through a remote login call or offline
 * against employee records kept in the local SQLite store, and then opens either a company chooser
 * or the home screen. onCreate binds the views and opens one database connection in
 * declararVariaveis, and then verificarEmpresaLogada calls acessar on its own when a company is
 * already marked as logged in. acessar sends the credentials and device identifiers through
 * ConexaoXPAsyncTask and blocks on its reply. It then reads the first line of a load file in the
 * app's integracao directory, saves the employee and companies, and falls back to acessoOffLine
 * when the reply reports a network problem. Every DAO here shares the connection, and finish
 * closes it.
 */
package seldalia.xprocessmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.funcionario.FuncionarioDAO;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTask;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskRegistrarAcesso;
import seldalia.xprocessmobile.integracao.URLConexao;
import seldalia.xprocessmobile.integracao.model.RetornoConexao;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Funcionario;
import seldalia.xprocessmobile.util.Permissoes;
import seldalia.xprocessmobile.util.TelephonyInfo;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class LoginActivity extends Activity
{
	private ImageButton bt_acessar;
	private ImageButton bt_fechar;
	private EditText txt_login;
	private EditText txt_senha;
	/**
	 * Set in declararVariaveis to the app files directory plus "/integracao/"; load-file names are
	 * joined to it to build the path that is read and then deleted.
	 */
	private String diretorioApp = "";
	/**
	 * Opened once in declararVariaveis and passed to every DAO in this activity; finish is the
	 * only place it is closed.
	 */
	private SQLiteDatabase con;
	private ConnectBanco connectBanco;
	private VerificaConexao verificaConexao;
	/**
	 * Company flagged as logged in, loaded by verificarEmpresaLogada; a local id above zero makes
	 * acessar reuse the stored login and password and skip the company chooser, and
	 * removerFuncionarioLogado replaces it with a new Empresa.
	 */
	private Empresa empresaLogada;
	private TextView txt_versao_login;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the window
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		String versao = "";

		try
		{
			// If the package lookup fails, versao stays empty and the version label keeps the text
			// from the layout.
			final PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			versao = "XP Vendas - Versão " + info.versionName;

		} catch (final Exception e)
		{
		}

		try
		{
			// declararVariaveis must run first, because verificarEmpresaLogada and any automatic
			// acessar it starts use con and the bound views.
			declararVariaveis();
			verificarEmpresaLogada();
		} catch (Exception e)
		{
			e.printStackTrace();
			Util.alerta(LoginActivity.this, "Erro. " + e.getMessage(), false);
		}

		if ((versao != null) & (versao.trim().length() > 0))
		{
			txt_versao_login.setText(versao);
		}

		// Permissions are requested on every creation; acessar checks them again and refuses to
		// log in until they are granted.
		Permissoes.verificarPermissao(LoginActivity.this);

		txt_senha.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down half of Enter starts a login, so a single press does not log
				// in twice; returning true consumes the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					try
					{
						acessar();
					} catch (Exception e)
					{
						e.printStackTrace();
						Util.alerta(LoginActivity.this, "Erro ao autenticar. " + e.getMessage(), false);
					}

					return true;
				}
				return false;
			}
		});
		bt_acessar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					acessar();
				} catch (Exception e)
				{
					e.printStackTrace();
					Util.alerta(LoginActivity.this, "Erro ao autenticar. " + e.getMessage(), false);
				}
			}
		});

		bt_fechar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				LoginActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns nothing and leads to another screen through startActivity plus finish; every failure
	 * is rethrown with only its message after the logged-in state has been cleared, and the
	 * password field is emptied on every outcome.
	 */
	public void acessar() throws Exception
	{
		try
		{
			// Normalises the typed login first, so the server request and the local lookups all
			// see the same form.
			tratarLoginAcesso();

			// Without permissions, the dialog's OK asks for them again and this login attempt
			// ends; the user has to press access again.
			if (!Permissoes.isPermissaoLiberada(LoginActivity.this))
			{
				AlertDialog.Builder alerta = new AlertDialog.Builder(this);
				alerta.setMessage("Preciso que libere as permissões para continuarmos...");
				alerta.setCancelable(false);
				alerta.setNeutralButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Permissoes.verificarPermissao(LoginActivity.this);
					}
				});

				alerta.show();
			} else
			{
				String senha = "";

				FuncionarioDAO funcionarioDAO = new FuncionarioDAO(con);

				// For an automatic login, the stored credentials fill the fields; the stored
				// password is used as it is, while a typed one is MD5-hashed, so both the server
				// and acessoOffLine receive the hashed form.
				if (empresaLogada.getIdEmpresaLocal() > 0)
				{
					Funcionario funcionarioTemp = funcionarioDAO.obterFuncionario(empresaLogada.getIdFuncionarioLocal());

					txt_login.setText(funcionarioTemp.getDsLogin());
					txt_senha.setText(funcionarioTemp.getDsSenha());
				}

				if (txt_login.getText().toString().trim().length() == 0 || txt_senha.getText().toString().trim().length() == 0)
				{
					Util.alerta(LoginActivity.this, "Informe o Login e Senha", false);
				} else
				{
					if (empresaLogada.getIdEmpresaLocal() > 0)
					{
						senha = txt_senha.getText().toString();
					} else
					{
						senha = Util.md5(txt_senha.getText().toString());
					}

					verificaConexao = new VerificaConexao(LoginActivity.this);

					// With no connection, the whole online branch is skipped and acessoOffLine
					// handles the login.
					if (verificaConexao.existeConexao())
					{
						TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

						Parametros parametros = new Parametros();

						parametros.setInCompactado("S");
						parametros.setDsLogin(txt_login.getText().toString());
						parametros.setDsSenha(senha);

						// The IMEI parameter gets a "C_" prefix when Util.obterDeviceId yields a
						// value and a "T_" prefix with ANDROID_ID otherwise.
						if (Util.obterDeviceId(LoginActivity.this) != null)
						{
							TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(LoginActivity.this);

							// SIM 1
							parametros.setImei("C_" + telephonyInfo.getImeiSIM1());

							// When SIM 1 has no IMEI, the value set just above ("C_null" after
							// string concatenation) is replaced with SIM 2's IMEI on dual-SIM
							// devices, or otherwise with ANDROID_ID.
							if (telephonyInfo.getImeiSIM1() == null)
							{
								// SIM 2
								if (telephonyInfo.isDualSIM() && telephonyInfo.getImeiSIM2() != null)
								{
									parametros.setImei("C_" + telephonyInfo.getImeiSIM2());
								} else
								{
									parametros.setImei("C_" + Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
								}
							}
						} else
						{
							parametros.setImei("T_" + Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
						}

						parametros.setDsVersaoAndroid(android.os.Build.VERSION.RELEASE);
						parametros.setDsModeloAparelho(android.os.Build.BRAND + "-" + android.os.Build.MODEL);
						String serial = Util.obterSerialDispositivo();

						// A serial of "unknown" counts as absent; a real one is sent prefixed by
						// the brand with spaces turned into underscores, e.g. brand "My Brand" and
						// serial "X1" give "My_Brand_X1".
						if ("unknown".equalsIgnoreCase(serial))
						{
							serial = "";
						}

						if (!serial.trim().isEmpty())
						{
							parametros.setDsSerialDispositivo(android.os.Build.BRAND.replace(" ", "_") + "_" + serial);
						}

						parametros.setDsVersaoApp(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
						parametros.setNrVersaoCodeApp(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
						parametros.setMensagemThread("Verificando autenticação.");
						parametros.setNmArquivoCarga("/SELDALIA_CARGA_LOGIN.txt");
						// The URL is built last because montarURLConexao receives the fully filled
						// parametros.
						parametros.setUrl(URLConexao.montarURLConexao("LOGIN", parametros));

						ConexaoXPAsyncTask conexao = new ConexaoXPAsyncTask(LoginActivity.this, parametros);
						// resultado.get() below blocks this thread until the task finishes, so all
						// reply checks run on the finished result.
						AsyncTask<Void, Void, RetornoConexao> resultado = conexao.execute();
						
						// erro stays true while the online answer can be used and becomes false
						// only for the "Verifique sua Internet" message, which routes to
						// acessoOffLine at the end; atualizarAtealicacao blocks both routes.
						boolean erro = true;
						boolean atualizarAtealicacao = false;

						// For an "ERRO" reply, any other text clears the password; a "Login/Senha"
						// text also clears the logged-in state, an update notice shows the store
						// dialog, and any other error is thrown.
						if (resultado.get().getRetorno().toString().trim().length() > 0 && resultado.get().getRetorno().toString().startsWith("ERRO"))
						{
							if (resultado.get().getRetorno().toString().indexOf("Verifique sua Internet") != -1)
							{
								erro = false;
							} else
							{
								txt_senha.setText("");

								if (resultado.get().getRetorno().toString().indexOf("Login/Senha") != -1)
								{
									removerFuncionarioLogado();
								}

								if (resultado.get().getRetorno().toString().indexOf("ATUALIZACAO NECESSARIA") >= 0)
								{
									atualizarAtealicacao = true;
									AlertDialog.Builder alerta = new AlertDialog.Builder(this);
									alerta.setMessage("Atualização da Aplicação Necessária");
									alerta.setCancelable(false);
									alerta.setNeutralButton("OK", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											try
											{
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(Uri.parse("market://details?id" + "=seldalia.xprocessmobile"));
												LoginActivity.this.startActivity(intent);
											} catch (Exception e1)
											{
											}
										}
									});

									alerta.show();
								} else
								{
									// Caught by the outer catch, which clears the logged-in state
									// once more and rethrows only the message.
									throw new Exception(resultado.get().getRetorno().toString());
								}
							}
						}

						String nome = "";

						// The load file is read only when the reply was neither a connectivity
						// error nor an update notice; its first line holds either the employee
						// name or an error or update marker.
						if (erro && !atualizarAtealicacao)
						{
							BufferedReader buffRead = null;
							String linha;

							try
							{
								buffRead = new BufferedReader(new FileReader(diretorioApp + parametros.getNmArquivoCarga()));
								linha = buffRead.readLine();
							} catch (Exception e)
							{
								// Any failure to open or read the file is swapped for a message
								// that asks the user to try again.
								throw new Exception("Não encontrei o " + parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
							}

							// readLine already drops the line terminator, so array[0] is the whole
							// first line.
							String[] array = linha.split("\n");
							nome = array[0];

							buffRead.close();

							if (nome.indexOf("ATUALIZACAO NECESSARIA") >= 0)
							{
								atualizarAtealicacao = true;
								AlertDialog.Builder alerta = new AlertDialog.Builder(this);
								alerta.setMessage("Atualização da Aplicação Necessária");
								alerta.setCancelable(false);
								alerta.setNeutralButton("OK", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										try
										{
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse("market://details?id" + "=seldalia.xprocessmobile"));
											LoginActivity.this.startActivity(intent);
										} catch (Exception e1)
										{
										}
									}
								});

								alerta.show();
							} else if (nome.startsWith("ERRO"))
							{
								// An error line that is not about connectivity throws the async
								// task's reply text, not the file line; a connectivity error
								// switches to offline login.
								if (nome.indexOf("Verifique sua Internet") == -1)
								{
									txt_senha.setText("");
									throw new Exception(resultado.get().getRetorno().toString());
								}

								erro = false;
							}
						}

						// Success path: the employee is looked up by login with an empty password,
						// updated with the name from the load file and saved, and the companies
						// are then loaded from the same file.
						if (erro && !atualizarAtealicacao)
						{
							Funcionario funcionario = funcionarioDAO.obterFuncionario(txt_login.getText().toString(), "");

							funcionario.setDsLogin(txt_login.getText().toString());
							funcionario.setDsSenha(senha);
							funcionario.setNmFuncionario(nome);

							funcionario = funcionarioDAO.adicionarAlterarFuncionario(funcionario);

							EmpresaDAO empresaDAO = new EmpresaDAO(LoginActivity.this, funcionario, con);

							boolean existeEmpresa = empresaDAO.alimentarEmpresas(parametros.getNmArquivoCarga());

							try
							{
								// The load file is deleted once its companies are loaded; a delete
								// failure is ignored.
								Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
							} catch (Exception e)
							{
							}

							if (!existeEmpresa)
							{
								removerFuncionarioLogado();
								throw new Exception("Não existe Empresa disponível para seu acesso.");
							} else
							{
								ArrayList<Empresa> empresas = empresaDAO.obterEmpresas(false);

								// Example: on a first login with three companies, the chooser
								// opens; with three companies but a logged company whose local id
								// is 5, company 5 is used directly, and that holds even when the
								// list is null.
								if ((empresas == null || empresas.size() != 1) && empresaLogada.getIdEmpresaLocal() <= 0)
								{
									Intent chamadaTela = new Intent(getApplicationContext(), SelecionarEmpresaActivity.class);

									chamadaTela.putExtra("ID_FUNCIONARIO_LOCAL", funcionario.getIdFuncionarioLocal());

									startActivity(chamadaTela);
									finish();
								} else
								{
									/* Confira se foi informada apenas uma Empresa no Arquivo de Carga. */
									Empresa empresa = (empresaLogada.getIdEmpresaLocal() > 0) ? empresaLogada : empresas.get(0);

									// Access registration runs in the background only for a
									// company with a local id; its failures are only logged and do
									// not stop the login.
									if (empresa.getIdEmpresaLocal() > 0)
									{
										try
										{
											ConexaoXPAsyncTaskRegistrarAcesso t = new ConexaoXPAsyncTaskRegistrarAcesso(LoginActivity.this, empresa);

											t.execute();
										} catch (Exception e)
										{
											e.printStackTrace();
										}
									}

									// An idEmpresa of 0 after sync means the company was not
									// found; otherwise it is marked as the logged company so the
									// next start logs in automatically.
									empresa = empresaDAO.sincronizarPrimeiroAcessoEmpresa(empresa);

									if (empresa.getIdEmpresa() == 0)
									{
										txt_senha.setText("");
										throw new Exception("Não consegui localizar a Empresa.");
									} else
									{
										empresaDAO.alterarInFuncionarioLogado(empresa.getIdEmpresaLocal(), "S");

										Intent chamadaTela = new Intent(getApplicationContext(), HomeNewActivity.class);
										chamadaTela.putExtra("ID_EMPRESA_LOCAL", empresa.getIdEmpresaLocal());
										startActivity(chamadaTela);
										finish();
									}
								}
							}
						}

						// Reached only after a connectivity error from the server or in the load
						// file.
						if (!erro && !atualizarAtealicacao)
						{
							acessoOffLine(funcionarioDAO, senha);
						}

					} else
					{
						acessoOffLine(funcionarioDAO, senha);
					}
				}
			}
		} catch (Exception e)
		{
			// Clearing the logged-in flag on any failure stops the next start from looping through
			// the same failing automatic login.
			removerFuncionarioLogado();
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally
		{
			txt_senha.setText("");
		}
	}

	/**
	 * Clears the logged-in flag in the database through EmpresaDAO with no employee, and resets
	 * empresaLogada so the rest of this attempt and later ones run as a manual login.
	 */
	private void removerFuncionarioLogado() throws Exception
	{
		/* Limpe o Funcionario que Por ventura ficou Logado. */
		EmpresaDAO empresaDAO = new EmpresaDAO(LoginActivity.this, null, con);

		empresaDAO.alterarInFuncionarioLogado(0, "N");

		empresaLogada = new Empresa();
	}

	/**
	 * Offline login: the login and hashed password must match a local employee with a local id
	 * above zero, and then the companies from obterEmpresas(true) follow the same chooser rule as
	 * online, with no sync and no access registration.
	 */
	private void acessoOffLine(FuncionarioDAO funcionarioDAO, String senha) throws Exception
	{
		Funcionario funcionario = funcionarioDAO.obterFuncionario(txt_login.getText().toString(), senha);

		if (funcionario.getIdFuncionarioLocal() <= 0)
		{
			removerFuncionarioLogado();
			throw new Exception("Login/Senha inválidos.");
		} else
		{
			EmpresaDAO empresaDAO = new EmpresaDAO(LoginActivity.this, funcionario, con);

			ArrayList<Empresa> empresas = empresaDAO.obterEmpresas(true);

			// Unlike the online path, a null or empty list is an error here before the chooser
			// rule is applied.
			if (empresas == null || empresas.size() <= 0)
			{
				removerFuncionarioLogado();
				throw new Exception("Não existe Empresa disponível para seu acesso.");
			} else
			{
				if (empresas.size() != 1 && empresaLogada.getIdEmpresaLocal() <= 0)
				{
					Intent chamadaTela = new Intent(getApplicationContext(), SelecionarEmpresaActivity.class);

					chamadaTela.putExtra("ID_FUNCIONARIO_LOCAL", funcionario.getIdFuncionarioLocal());

					startActivity(chamadaTela);
					finish();
				} else
				{
					Empresa empresa = (empresaLogada.getIdEmpresaLocal() > 0) ? empresaLogada : empresas.get(0);

					Intent chamadaTela = new Intent(getApplicationContext(), HomeNewActivity.class);
					chamadaTela.putExtra("ID_EMPRESA_LOCAL", empresa.getIdEmpresaLocal());
					startActivity(chamadaTela);
					finish();
				}
			}
		}
	}

	private void declararVariaveis() throws Exception
	{
		try
		{
			bt_acessar = (ImageButton) findViewById(R.id.bt_acessar);
			bt_fechar = (ImageButton) findViewById(R.id.bt_fechar);
			txt_login = (EditText) findViewById(R.id.txt_login);
			txt_senha = (EditText) findViewById(R.id.txt_senha);
			diretorioApp = this.getFilesDir().getPath() + "/integracao/";
			connectBanco = new ConnectBanco(this);
			// Every DAO built in this activity reads con, so a failure here reaches onCreate's
			// alert before any login runs.
			con = connectBanco.abrirConexao();
			txt_versao_login = (TextView) findViewById(R.id.txt_versao_login);
		} catch (Exception e)
		{
			throw (e);
		}
	}

	/**
	 * Lowercases and trims the login, passes it through Util.retirarAcentos and removes every
	 * space, then writes it back to the field; e.g. " Usuario Teste " becomes "usuarioteste".
	 */
	private void tratarLoginAcesso()
	{
		String strNova = txt_login.getText().toString().toLowerCase().trim();
		strNova = Util.retirarAcentos(strNova).replaceAll(" ", "");
		txt_login.setText(strNova);
	}

	@Override
	protected void onResume()
	{
		Bundle extras = getIntent().getExtras();

		// An intent carrying EXIT=true closes this screen on resume instead of showing the form.
		if (extras != null && extras.containsKey("EXIT"))
		{
			boolean sair = (boolean) extras.getBoolean("EXIT");

			if (sair)
			{
				this.finish();
			}
		}

		super.onResume();
	}

	@Override
	public void finish()
	{
		// The transition is set and the shared connection closed before super.finish, so every
		// route away from this screen that calls finish releases con.
		overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

		if (con != null)
		{
			connectBanco.fecharConexao(con);
		}

		super.finish();
	}

	private void verificarEmpresaLogada() throws Exception
	{
		Bundle extras = getIntent().getExtras();

		// EXIT=true skips the automatic login; otherwise a logged company with a positive local id
		// runs acessar at once, and its exceptions reach onCreate's alert.
		if (!(extras != null && extras.getBoolean("EXIT")))
		{
			try
			{
				EmpresaDAO empresaDAO = new EmpresaDAO(LoginActivity.this, null, con);

				empresaLogada = empresaDAO.obterEmpresaLogada();

				if (empresaLogada != null && empresaLogada.getIdEmpresaLocal() > 0)
				{
					acessar();
				}
			} catch (Exception e)
			{
				throw e;
			}
		}
	}
}
