/*
 * Fills a screen's navigation drawer header with the company name, the employee's name and a fixed
 * logo. The employee is first loaded from SQLite through FuncionarioDAO, using the company's local
 * employee id. A screen key then selects which view ids to look up in header 0, because each
 * screen's header uses its own ids. The three views are written only after the switch, so an
 * unrecognized key fails before any view changes.
 */
package seldalia.xprocessmobile.util;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.funcionario.FuncionarioDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Funcionario;

/**
 *
 * Classe responsável para abastecer os dados do menu.
 *
 */

public class AlimentaDadosMenu {

    /**
     * This is a database handle supplied by the caller. The class never opens or closes it; it
     * only passes it to FuncionarioDAO.
     */
    private SQLiteDatabase con;

    public AlimentaDadosMenu(SQLiteDatabase con) {
        this.con = con;
    }

    /**
     * tela must equal one of the case labels exactly, including letter case. empresa and
     * navigationView are dereferenced without checks, so both must be non-null.
     */
    public void alimentar(Empresa empresa, NavigationView navigationView, String tela) throws Exception {
        try {
            ImageView ivMarca = null;
            TextView nomeEmpresa = null;
            TextView nomeFuncionario = null;
            Funcionario funcionario = null;

            // The employee query runs before the key is checked, so even an unrecognized key costs
            // one database lookup.
            FuncionarioDAO funcionarioDAO = new FuncionarioDAO(this.con);
            funcionario = funcionarioDAO.obterFuncionario(empresa.getIdFuncionarioLocal());

            // Every branch reads getHeaderView(0), the first header attached to the drawer. Adding
            // a screen means adding a case here with its logo, company-name and employee-name ids.
            // A null tela throws NullPointerException at this switch.
            switch (tela) {
                case "home":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewHome);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewHome);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewHome);
                    break;
                case "meta":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewMeta);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewMeta);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewMeta);
                    break;
                // For this key the logo id ends in NewProduto while the two text ids end in
                // NewProdutos, so the ids do not always mirror the key.
                case "produtos":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewProduto);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewProdutos);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewProdutos);
                    break;
                case "historico_vendas_produto":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewHistoricoVendasProduto);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewHistoricoVendasProduto);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewHistoricoVendasProduto);
                    break;
                case "cliente":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewCliente);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewCliente);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewCliente);
                    break;
                case "cliente_adicionar":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewClienteAdicionar);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewClienteAdicionar);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewClienteAdicionar);
                    break;
                case "cliente_produto":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewClienteProduto);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewClienteProduto);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewClienteProduto);
                    break;
                case "cliente_financeiro":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewClienteFinanceiro);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewClienteFinanceiro);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewClienteFinanceiro);
                    break;
                case "cliente_endereco":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewClienteEndereco);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewClienteEndereco);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewClienteEndereco);
                    break;
                case "cliente_endereco_adicionar":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewClienteEnderecoAdicionar);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewClienteEnderecoAdicionar);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewClienteEnderecoAdicionar);
                    break;
                case "pedidos":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewPedidos);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewPedidos);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewPedidos);
                    break;
                case "pedido_venda_cliente":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewPedidoVendaCliente);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewPedidoVendaCliente);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewPedidoVendaCliente);
                    break;
                case "pedido_venda_produto":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewPedidoVendaProduto);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewPedidoVendaProduto);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewPedidoVendaProduto);
                    break;
                // The key pedido_produto_adicionado maps to ids whose suffix is
                // PedidoVendaProdutoAdicionado.
                case "pedido_produto_adicionado":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewPedidoVendaProdutoAdicionado);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewPedidoVendaProdutoAdicionado);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewPedidoVendaProdutoAdicionado);
                    break;
                case "pedido_pagamento":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewPedidoPagamento);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewPedidoPagamento);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewPedidoPagamento);
                    break;
                case "pedidos_vendedor":
                    /* dados menu */
                    ivMarca = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivLogoEmpresaNewPedidosVendedor);
                    nomeEmpresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewPedidosVendedor);
                    nomeFuncionario = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewPedidosVendedor);
                    break;
                default:
                    // Any key not listed above ends here, and callers receive this Exception with
                    // the same message whichever key was passed.
                    throw new Exception("Não consegui encontrar os dados do funcionário");
            }

            // These lines assume the lookups succeeded. A null from findViewById, when an id is
            // not in header 0, or from obterFuncionario turns into a NullPointerException here.
            nomeEmpresa.setText(empresa.getNmEmpresa());
            nomeFuncionario.setText(funcionario.getNmFuncionario());
            // The logo is always the bundled marca_menu drawable, not an image taken from the
            // Empresa.
            ivMarca.setImageResource(R.drawable.marca_menu);

        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the unknown-key Exception and
            // any DAO or view error exactly as raised.
            throw e;
        }
    }
}
