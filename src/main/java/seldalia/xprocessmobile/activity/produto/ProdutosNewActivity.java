/*
 * Lists products matching a typed search and can resynchronise the local product data from a
 * remote source after the user confirms. onCreate reads the company from the intent, opens one
 * shared SQLite connection, fills the autocomplete suggestions and the last-sync label, and wires
 * the search button and Enter key to alimentarLista. Nothing is listed until the first search, and
 * the pesquisou flag records whether one has run so a later sync can refresh the shown list. The
 * connection is closed in the overridden finish, and onResume finishes at once when the intent
 * carries EXIT.
 */
package seldalia.xprocessmobile.activity.produto;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.integracao.Produtos;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewProduto;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.AutoCompleteAdapter;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class ProdutosNewActivity extends AppCompatActivity
																implements NavigationView.OnNavigationItemSelectedListener {

	private RecyclerView rvProdutoNew;
	private ProdutoDAO produtoDAO;
	private Empresa empresa;
	private TextView txtDtUltimaSincronizacaoProdutoNew;
	private String dtUltimaSincronizacaoProdutoNew;
	private AlimentaDadosMenu alimentaDadosMenu;
	private ImageButton bt_pesquisa_produto_new;
	private AutoCompleteTextView txt_pesquisa_produto_new;
	private EmpresaDAO empresaDAO;
	private SQLiteDatabase con;
	private ConnectBanco connectBanco;
	private NavigationView navigationView;
	/**
	 * Set only after a search succeeds; sincronizarDados uses it to decide whether the list needs
	 * reloading after new data arrives.
	 */
	private boolean pesquisou = false;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_produtos_new );
		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );
		drawer.setDrawerListener( toggle );
		toggle.syncState();

		navigationView = (NavigationView) findViewById( R.id.nav_view );
		navigationView.setNavigationItemSelectedListener( this );
		navigationView.setItemIconTintList( null );

		overridePendingTransition( R.anim.chamada_tela_in, R.anim.chamada_tela_out );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		Bundle parametros = getIntent().getExtras();

		if ( parametros.containsKey( "EMPRESA" ) ) {
			try {
				empresa = (Empresa) getIntent().getSerializableExtra( "EMPRESA" );
			} catch ( Exception e ) {
				e.printStackTrace();
				Util.alerta( this, e.getMessage(), true );
			}
		}

		// declararVariaveis must come first because it creates produtoDAO and binds the search
		// field that alimentarAutoComplete fills.
		try {
			declararVariaveis();
			alimentarAutoComplete();
		} catch ( Exception e ) {
			e.printStackTrace();
			Util.alerta( this, e.getMessage(), true );
		}

		try {
			obterUltimaSincronizacaoProduto();
		} catch ( Exception e ) {
			e.printStackTrace();
			Util.alerta( this, e.getMessage(), true );
		}

		bt_pesquisa_produto_new.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				try {
					alimentarLista();
					// Set after the list is filled, so a failed search leaves the flag as it was.
					pesquisou = true;
				} catch ( Exception e ) {
					e.printStackTrace();
					Util.alerta( ProdutosNewActivity.this, e.getMessage(), false );
				}
			}
		} );

		txt_pesquisa_produto_new.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey( View view, int i, KeyEvent keyEvent ) {
				// Only the key-down of Enter starts a search, so one press runs one query rather
				// than one for down and one for up; returning true consumes that event.
				if ( keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER ) {
					try {
						alimentarLista();
						pesquisou = true;
						return true;
					} catch ( Exception e ) {
						e.printStackTrace();
						Util.alerta( ProdutosNewActivity.this, e.getMessage(), false );
						return false;
					}
				}

				return false;
			}
		} );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		return true;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );

		if ( drawer.isDrawerOpen( GravityCompat.START ) ) {
			drawer.closeDrawer( GravityCompat.START );
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		int id = item.getItemId();

		if ( id == R.id.action_settings ) {
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	public void sincronizarDados() throws Exception {
		try {
			// With no connection the method throws, and the caller shows the message in an alert
			// instead of opening the dialog.
			if ( new VerificaConexao( this ).existeConexao() ) {
				AlertDialog.Builder msg = new AlertDialog.Builder( this );
				// Not cancelable, so the user has to pick Sim or Não; Não has no listener and only
				// closes the dialog.
				msg.setCancelable( false );
				msg.setMessage( "Deseja sincronizar os produtos?" );
				msg.setNegativeButton( "Não", null );
				msg.setPositiveButton( "Sim",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								try {
									Parametros parametros = new Parametros();
									parametros.setIdEmpresa( empresa.getIdEmpresa() );
									parametros.setIdVendedor( empresa.getIdVendedor() );
									parametros.setIdfuncionario( empresa.getIdFuncionario() );

									// The sync reuses this screen's open connection, so the local
									// tables are written through the same handle the DAOs read
									// from.
									Produtos produtos = new Produtos(
											ProdutosNewActivity.this,
											empresa,
											parametros,
											con );
									produtos.sincronizarProdutos( true );

									// The company is reread from the database after the sync so
									// later reads of its flags, such as the sale-type filter and
									// the stock label, use the stored values.
									empresa = empresaDAO.obterEmpresa( empresa.getIdEmpresaLocal() );
									Util.alerta( ProdutosNewActivity.this, "Produtos sincronizados com sucesso.", false );

									// The list is refreshed only when one is on screen; before any
									// search it stays empty.
									if ( pesquisou ) {
										alimentarLista();
									}

									alimentarAutoComplete();
									obterUltimaSincronizacaoProduto();
								} catch ( Exception e ) {
									e.printStackTrace();
									Util.alerta( ProdutosNewActivity.this, e.getMessage(), false );
								}
							}
						} );
				msg.show();
			} else {
				throw new Exception( "Verifique se está conectado a Internet." );
			}
		} catch ( Exception e ) {
			throw e;
		}
	}


	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected( MenuItem item ) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if ( id == R.id.nav_inicio_new_produtos ) {
			// Finishing returns to the screen that opened this one and closes the connection
			// through the override below.
			finish();
		} else if ( id == R.id.nav_sincronizar_new_produtos ) {
			try {
				sincronizarDados();
			} catch ( Exception e ) {
				e.printStackTrace();
				Util.alerta( this, e.getMessage(), false );
			}
		} else if ( id == R.id.nav_logout_new_produtos ) {
			Util.sairAPP( this, empresa, true );
		} else if ( id == R.id.nav_sair_new_produtos ) {
			Util.sairAPP( this, null, false );
		}

		DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
		drawer.closeDrawer( GravityCompat.START );
		return true;
	}

	@Override
	public void finish() {
		overridePendingTransition( R.anim.chamada_tela_in, R.anim.chamada_tela_out );

		// con is null when declararVariaveis failed before opening it, so closing is skipped then.
		if ( con != null ) {
			connectBanco.fecharConexao( con );
		}

		super.finish();
	}

	private void alimentarLista() throws Exception {
		try {
			// The typed text goes to the DAO as the filter; the third argument is true only when
			// the company's InTipoVendaFuncionario is exactly "A".
			ArrayList<Produto> lista = produtoDAO.obterListaProdutos(
					txt_pesquisa_produto_new.getText().toString(),
					0,
					"A".equals( empresa.getInTipoVendaFuncionario() ) );
			rvProdutoNew.setAdapter( new AdapterRecyclerViewProduto( this, lista, empresa ) );

			// The adapter is set even for an empty result so an older list disappears, and the
			// toast then tells the user nothing matched.
			if ( lista == null || lista.size() == 0 ) {
				Toast.makeText( getApplicationContext(), "Nenhum produto encontrado.", Toast.LENGTH_SHORT ).show();
			}
		} catch ( Exception e ) {
			throw e;
		}
	}

	@SuppressLint("SetTextI18n")
	private void obterUltimaSincronizacaoProduto() {
		try {
			dtUltimaSincronizacaoProdutoNew = produtoDAO.obterDtUltimaSincronizacaoProduto();

			// A null or blank date clears the label; otherwise for a stored date d it reads "Valor
			// em d", or "Valor e Estoque em d" when InExibeEstoqueProduto is "S".
			if ( dtUltimaSincronizacaoProdutoNew != null && dtUltimaSincronizacaoProdutoNew.trim().length() > 0 ) {
				txtDtUltimaSincronizacaoProdutoNew.setText(
						"Valor" + ( "S".equals( empresa.getInExibeEstoqueProduto() ) ? " e Estoque" : "" ) +
								" em " + dtUltimaSincronizacaoProdutoNew );
			} else {
				txtDtUltimaSincronizacaoProdutoNew.setText( "" );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			Util.alerta( this, e.getMessage(), true );
		}
	}

	/**
	 * Views are bound and the connection opened before the DAOs and the drawer menu feeder, each
	 * of which is handed the connection when built.
	 */
	private void declararVariaveis() throws Exception {
		try {
			bt_pesquisa_produto_new = (ImageButton) findViewById( R.id.bt_pesquisa_produto_new );

			rvProdutoNew = (RecyclerView) findViewById( R.id.rvProdutoNew );
			// Fixed size lets RecyclerView skip relayout of the view itself when only the adapter
			// contents change.
			rvProdutoNew.setHasFixedSize( true );
			LinearLayoutManager layoutManager = new LinearLayoutManager( this );
			layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
			rvProdutoNew.setLayoutManager( layoutManager );
			txtDtUltimaSincronizacaoProdutoNew = (TextView) findViewById( R.id.txtDtUltimaSincronizacaoProdutoNew );
			txt_pesquisa_produto_new = (AutoCompleteTextView) findViewById( R.id.txt_pesquisa_produto_new );

			connectBanco = new ConnectBanco( this );
			con = connectBanco.abrirConexao();

			empresaDAO = new EmpresaDAO( this, null, con );
			produtoDAO = new ProdutoDAO( this, empresa, con );
			alimentaDadosMenu = new AlimentaDadosMenu( con );
			alimentaDadosMenu.alimentar( empresa, navigationView, "produtos" );
		} catch ( Exception e ) {
			throw e;
		}
	}

	/**
	 * Failures are reported here and not rethrown, so onCreate and the sync handler carry on after
	 * a failed suggestion load.
	 */
	public void alimentarAutoComplete() throws Exception {
		try {
			ArrayList<String> lista = produtoDAO.obterListaProdutoAutocomplete();
			txt_pesquisa_produto_new.setAdapter( new AutoCompleteAdapter( this, lista ) );
		} catch ( Exception e ) {
			Util.alerta( this, e.getMessage(), false );
		}
	}

	@Override
	protected void onResume() {
		// EXIT is checked before super.onResume so a screen asked to close through EXIT finishes,
		// and closes its connection, as soon as it comes back to the front.
		if ( getIntent().getBooleanExtra( "EXIT", false ) ) {
			finish();
		}

		super.onResume();
	}
}
