/*
 * Shows the sales history of one product as a list, optionally narrowed to one entity, under a
 * navigation drawer. onCreate reads the company, product id and entity id from the launching
 * intent, opens one SQLite connection in declararVariaveis, loads the product for the toolbar
 * title and then fills the list from the product DAO. The connection is shared by the DAOs and the
 * menu feeder and is closed in the overridden finish, which every exit path here goes through.
 * Drawer items return to the product list, log out or leave the app.
 */
package seldalia.xprocessmobile.activity.produto;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.listas.AdapterHistoricoVendasProduto;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.HistoricoVendasProduto;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Util;

public class HistoricoVendasProdutoNewActivity extends AppCompatActivity
																					 implements NavigationView.OnNavigationItemSelectedListener {

	private Empresa empresa;
	private ListView listViewHistoricoProdutoNew;
	private ProdutoDAO produtoDAO;
	private Produto produto;
	private EmpresaDAO empresaDAO;
	/**
	 * Stays 0 unless ID_ENTIDADE_LOCAL is passed; the history query receives whichever value ends
	 * up here.
	 */
	private int id_entidade_local = 0;
	private AlimentaDadosMenu alimentaDadosMenu;
	/**
	 * Opened in declararVariaveis and closed only in finish; both DAOs and the menu feeder use
	 * this same connection, so it must stay open while the screen queries.
	 */
	private SQLiteDatabase con;
	private ConnectBanco connectBanco;
	private NavigationView navigationView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_historico_vendas_produto_new );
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

		// The company has to be read before declararVariaveis, because ProdutoDAO and the drawer
		// menu are handed this reference when they are built.
		if ( parametros.containsKey( "EMPRESA" ) ) {
			try {
				empresa = (Empresa) getIntent().getSerializableExtra( "EMPRESA" );
			} catch ( Exception e ) {
				e.printStackTrace();
				Util.alerta( this, e.getMessage(), true );
			}
		}

		try {
			// Must run before the product lookup below, since produtoDAO is created here; if it
			// fails the error is shown and onCreate carries on.
			declararVariaveis();
		} catch ( Exception e ) {
			e.printStackTrace();
			Util.alerta( this, e.getMessage(), true );
		}

		if ( parametros.containsKey( "ID_PRODUTO_LOCAL" ) ) {
			try {
				produto = new Produto();
				produto.setIdProdutoLocal( parametros.getInt( "ID_PRODUTO_LOCAL" ) );
				// The third argument is true only when the company's InTipoVendaFuncionario is
				// exactly "A"; any other value, null included, gives false.
				produto = produtoDAO.obterProduto(
						produto.getIdProdutoLocal(),
						0,
						"A".equals( empresa.getInTipoVendaFuncionario() ), false );
			} catch ( Exception e ) {
				e.printStackTrace();
				Util.alerta( this, e.getMessage(), true );
			}
		}

		// Relies on the product having been loaded above, so callers are expected to pass
		// ID_PRODUTO_LOCAL.
		getSupportActionBar().setTitle( produto.getDsDescricaoComercial() );

		if ( parametros.containsKey( "ID_ENTIDADE_LOCAL" ) ) {
			try {
				id_entidade_local = parametros.getInt( "ID_ENTIDADE_LOCAL" );
			} catch ( Exception e ) {
				e.printStackTrace();
				Util.alerta( this, e.getMessage(), true );
			}
		}

		try {
			// Runs last because the query needs both the loaded product id and the entity id read
			// just above.
			alimentarLista();
		} catch ( Exception e ) {
			e.printStackTrace();
			Util.alerta( this, e.getMessage(), true );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		return true;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );

		// An open drawer is closed first; otherwise finish is called directly, which runs the
		// override below and so closes the database connection.
		if ( drawer.isDrawerOpen( GravityCompat.START ) ) {
			drawer.closeDrawer( GravityCompat.START );
		} else {
			finish();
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

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected( MenuItem item ) {
		int id = item.getItemId();

		if ( id == R.id.nav_inicio_new_historico_vendas_produto ) {
			try {
				// EXIT tells the product list to finish itself in its onResume, so together with
				// CLEAR_TOP this item unwinds past the product list as well as this screen.
				Intent mIntent = new Intent( this, ProdutosNewActivity.class );
				mIntent.putExtra( "EMPRESA", empresa );
				mIntent.putExtra( "EXIT", true );
				mIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity( mIntent );
				finish();
			} catch ( Exception e ) {
				e.printStackTrace();
				Util.alerta( this, e.getMessage(), true );
			}
		} else if ( id == R.id.nav_produtos_historico_vendas_produto ) {
			// Finishing returns to the screen that opened this one.
			finish();
		} else if ( id == R.id.nav_logout_new_historico_vendas_produto ) {
			Util.sairAPP( this, empresa, true );
		} else if ( id == R.id.nav_sair_new_historico_vendas_produto ) {
			Util.sairAPP( this, null, false );
		}

		DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
		drawer.closeDrawer( GravityCompat.START );
		return true;
	}

	private void alimentarLista() throws Exception {
		try {
			// Errors from the query or the adapter propagate to onCreate, which shows them in an
			// alert.
			ArrayList<HistoricoVendasProduto> listaHistorico = produtoDAO.obterListaHistoricoProdutos( produto.getIdProdutoLocal(), id_entidade_local );
			listViewHistoricoProdutoNew.setAdapter( new AdapterHistoricoVendasProduto( this, listaHistorico, empresa ) );
		} catch ( Exception e ) {
			throw e;
		}
	}

	private void declararVariaveis() throws Exception {
		try {
			// The connection is opened before the DAOs and menu feeder are built because each of
			// them is given it at construction.
			listViewHistoricoProdutoNew = (ListView) findViewById( R.id.listViewHistoricoProdutoNew );

			connectBanco = new ConnectBanco( this );
			con = connectBanco.abrirConexao();

			empresaDAO = new EmpresaDAO( this, null, con );
			produtoDAO = new ProdutoDAO( this, empresa, con );
			alimentaDadosMenu = new AlimentaDadosMenu( con );
			alimentaDadosMenu.alimentar( empresa, navigationView, "historico_vendas_produto" );
		} catch ( Exception e ) {
			throw e;
		}
	}

	@Override
	public void finish() {
		overridePendingTransition( R.anim.chamada_tela_in, R.anim.chamada_tela_out );

		// con is still null when declararVariaveis failed before opening it, so the close is
		// skipped in that case.
		if ( con != null ) {
			connectBanco.fecharConexao( con );
		}

		super.finish();
	}
}
