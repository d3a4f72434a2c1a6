/*
 * Reads and deletes product data in a local SQLite database for one company. It builds Produto
 * objects that carry their effective unit price, discount, lots and per-company stock. Every query
 * runs on the connection and company given to the constructor: searches, listings and bulk
 * deletions filter by the company's local id, while lookups keyed by a product or client local id
 * query by that id. buscarProdutos finds matching active product ids and passes each one to
 * obterProduto. obterProduto loads the row, settles promotion against the entity price table, and
 * then calls obterProdutoLotes and obterProdutoEstoqueEmpresas. Other methods read sales history,
 * the last sync date and autocomplete names, or clear history, lot and stock rows for the company.
 */
package seldalia.xprocessmobile.dao.produto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.HistoricoVendasProduto;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.model.ProdutoEstoqueEmpresa;
import seldalia.xprocessmobile.model.ProdutoLote;
import seldalia.xprocessmobile.util.Util;

public class ProdutoDAO {

    /**
     * Company whose local id scopes the company-wide queries and deletions, and whose decimal
     * count and name are used when prices are rounded and stock lists are built.
     */
    private Empresa empresa;
    /**
     * Kept only to be handed to ListaProdutosAsyncTask in obterListaProdutos.
     */
    private Context context;
    /**
     * Open database shared by every method here; no method opens or closes it, so its lifetime
     * belongs to the caller.
     */
    private SQLiteDatabase con;

    /**
     * Stores the three collaborators as given; nothing is queried until a method is called.
     */
    public ProdutoDAO(Context context, Empresa empresa, SQLiteDatabase con) {
        this.empresa = empresa;
        this.context = context;
        this.con = con;
    }

    /**
     * The parameter named context is the search text, not an Android Context, and it shadows the
     * field of the same name inside this method.
     */
    public ArrayList<Produto> buscarProdutos(String context, int idEntidade,
            boolean temPermissaoVendaPorAtacado) throws Exception {

        ArrayList<Produto> produtos = new ArrayList<Produto>();
        // Stays 0 when the text is not an integer, and also for "0" or negative numbers, so in all
        // those cases the product-id clause is left out.
        int cdProduto = 0;

        try {
            cdProduto = Integer.parseInt(context);
        } catch (Exception e) {
            // texto não numérico: busca apenas por descrição e fornecedor
        }

        try {
            // The argument array must match the placeholders built below: three for company,
            // description and supplier code, plus a fourth only when the id clause is added.
            int tamParams = cdProduto > 0 ? 4 : 3;
            String[] whereArgs = new String[tamParams];
            whereArgs[0] = String.valueOf(empresa.getIdEmpresaLocal());
            // The same text is wrapped in % on both sides for a substring match, so "abc" matches
            // any description or supplier code containing "abc" (uppercased on both sides in the
            // query, so case does not matter).
            whereArgs[1] = "%" + context + "%";
            whereArgs[2] = "%" + context + "%";

            if (cdProduto > 0) {
                whereArgs[3] = String.valueOf(cdProduto);
            }

            // Example: for text "123" the query ends with "or id_produto = ?" and gets four
            // arguments, matching product id 123 as well as descriptions or codes containing
            // "123"; for "abc" only three arguments are bound.
            String query = "select id_produto_local from tb_produto "
                    + "where in_ativo = 'S' and id_empresa_local = ? "
                    + "and (upper(ds_descricao_comercial) like upper(?) or upper(cd_fornecedor) "
                    + "like upper(?) "
                    + (cdProduto > 0 ? " or id_produto = ? " : "") + ")"
                    + " order by ds_descricao_comercial";

            // Only local ids are selected here; each full product is loaded afterwards, row by
            // row, in name order.
            Cursor c = con.rawQuery(query, whereArgs);

            if (c.moveToFirst()) {
                do {
                    // Passing true for somenteProdutoAtivo keeps the per-row load consistent with
                    // the in_ativo = 'S' filter above. Each row costs further queries for the
                    // price table, lots and stock.
                    Produto produto = obterProduto(c.getInt(0), idEntidade,
                            temPermissaoVendaPorAtacado, true);

                    produtos.add(produto);

                } while (c.moveToNext());
            }

            c.close();

            return produtos;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns a fresh, empty Produto when no row matches, or when somenteProdutoAtivo is set and
     * the product is inactive; callers cannot tell that apart from a real product by the return
     * type alone.
     */
    public Produto obterProduto(int idProdutoLocal, int idEntidade,
            boolean temPermissaoVendaPorAtacado, boolean somenteProdutoAtivo)
            throws Exception {

        Produto produto = new Produto();

        try {
            Cursor c;

            String inPercentualPreco;
            Double vlPrecoVarejo;
            Double vlPrecoVarejoOriginal;
            Double vlPrecoAtacado;
            Double vlPrecoAtacadoOriginal;
            int idPromocao;

            // Column positions in this select are read by index below (0 to 31), so adding or
            // reordering a column requires shifting every getX index that follows it.
            String query = "select id_produto, ds_descricao_comercial, "
                    + "vl_unidade, vl_unidade_atacado, ds_unidade, "
                    + "id_produto_local, vl_desc_max, qtde_estoque, "
                    + "dt_ultima_sincronizacao, in_promocao, vl_unidade_varejo_original, "
                    + "vl_unidade_atacado_original, id_promocao, in_venda_fracionada, "
                    + "in_controle_quantidade, qtd_unidade_multiplo, ds_cst, vl_aliquota_icms, "
                    + "mva_de, mva_fe_12, mva_fe_7, mva_fe_4, cd_fornecedor, vl_peso_bruto, "
                    + "in_ativo, in_produto_inservivel, ds_descricao_detalhada, vl_aliquota_ipi, "
                    + "in_protocolo_icms_130_produto, in_protocolo_icms_85_produto, "
                    + "in_protocolo_icms_84_produto, in_portaria_684_2011 "
                    + "from tb_produto where id_produto_local = ? "
                    + (somenteProdutoAtivo ? "and in_ativo = 'S'" : "");

            c = con.rawQuery(query, new String[]{String.valueOf(idProdutoLocal)});

            if (c.moveToFirst()) {
                // Columns 9 (in_promocao) and 12 (id_promocao) are read first because the
                // promotion may be cancelled below before anything is stored.
                idPromocao = c.getInt(12);
                inPercentualPreco = c.getString(9);

                // With wholesale permission the wholesale price and its original value are read
                // instead, but they are stored in the same retail variables, so the rest of the
                // method works on one price pair whatever the sale type.
                if (!temPermissaoVendaPorAtacado) {
                    vlPrecoVarejo = c.getDouble(2);
                    vlPrecoVarejoOriginal = c.getDouble(10);
                } else {
                    vlPrecoAtacado = c.getDouble(3);
                    vlPrecoAtacadoOriginal = c.getDouble(11);

                    vlPrecoVarejo = vlPrecoAtacado;
                    vlPrecoVarejoOriginal = vlPrecoAtacadoOriginal;
                }

                // A promotion counts only when the original price is above the current one. For
                // example, original 10.00 and current 10.00 clears the flag to "N", the original
                // to 0.0 and the promotion id to 0.
                if (idPromocao > 0 && vlPrecoVarejoOriginal <= vlPrecoVarejo) {
                    inPercentualPreco = "N";
                    vlPrecoVarejoOriginal = 0.0;
                    idPromocao = 0;
                }

                produto.setIdProduto(c.getInt(0));
                produto.setDsDescricaoComercial(c.getString(1));
                produto.setVlUnidade(vlPrecoVarejo);
                produto.setDsUnidade(c.getString(4));
                produto.setIdProdutoLocal(c.getInt(5));
                produto.setVlDescMax(c.getDouble(6));
                produto.setQtdeEstoque(c.getDouble(7));
                // Util.ifNull is applied before trim(), and the date is reformatted with
                // Util.YMDHToDMYH only when it is non-blank, so an empty column stays an empty
                // string.
                produto.setDtUltimaSincronizacao(Util.ifNull(c.getString(8)));

                if (!produto.getDtUltimaSincronizacao().trim().isEmpty()) {
                    produto.setDtUltimaSincronizacao(Util.YMDHToDMYH(produto.
                            getDtUltimaSincronizacao()));
                }

                produto.setInPromocao(inPercentualPreco);
                produto.setVlUnidadeOriginal(vlPrecoVarejoOriginal);
                produto.setIdPromocao(idPromocao);

                // The entity price table is applied only for a real entity (id above 0) and only
                // when the product is not in an active promotion, so a promotion price is never
                // adjusted further.
                if (idEntidade > 0 && !"S".equals(produto.getInPromocao())) {
                    String[] whereArgs = {String.valueOf(idProdutoLocal),
                        String.valueOf(idEntidade),
                        String.valueOf(empresa.getIdEmpresaLocal())
                    };

                    // Joins product percentages to their price table and to the entity linked to
                    // it; only the first matching row is used if several exist.
                    query = "select ppp.vl_percentual_preco, ppp.vl_percentual_preco_atacado,"
                            + "ppp.vl_preco_fixo, ppp.vl_preco_fixo_atacado "
                            + "from tb_percentual_preco_produto ppp inner join tb_percentual_preco pp on (pp.id_percentual_preco_local = ppp.id_percentual_preco_local) "
                            + "inner join tb_percentual_preco_entidade ppe on (ppe.id_percentual_preco_local = pp.id_percentual_preco_local) "
                            + "where ppp.id_produto_local = ? and ppe.id_entidade_local = ? and pp.id_empresa_local = ?";

                    Cursor cPTP = con.rawQuery(query, whereArgs);

                    Double VL_PERCENTUAL_PRECO;
                    Double VL_PERCENTUAL_PRECO_ATACADO;
                    Double VL_PRECO_FIXO;
                    Double VL_PRECO_FIXO_ATACADO;

                    if (cPTP.moveToFirst()) {
                        // Starts at 0.0 so the discount set in the percentage branch is 0 when the
                        // stored percentage is exactly 0.
                        Double VL_DESCONTO = 0.0;

                        VL_PERCENTUAL_PRECO = cPTP.getDouble(0);
                        VL_PERCENTUAL_PRECO_ATACADO = cPTP.getDouble(1);

                        VL_PRECO_FIXO = cPTP.getDouble(2);
                        VL_PRECO_FIXO_ATACADO = cPTP.getDouble(3);

                        if (temPermissaoVendaPorAtacado) {
                            // A positive wholesale percentage raises the price. For example,
                            // 100.00 with 10 becomes 110.00, rounded to the company's decimal
                            // places.
                            if (VL_PERCENTUAL_PRECO_ATACADO > 0) {
                                produto.setVlUnidade(Util.arredondarValor(
                                        produto.getVlUnidade()
                                        + produto.getVlUnidade()
                                        * VL_PERCENTUAL_PRECO_ATACADO / 100,
                                        empresa.getQtdeCasasDecimaisValor()));
                            } else {
                                // A zero or negative percentage is stored as a positive discount
                                // percentage. For example, -5 gives a discount of 5, and the price
                                // itself is left unchanged.
                                VL_DESCONTO = VL_PERCENTUAL_PRECO_ATACADO;
                                produto.setVlDesconto(VL_DESCONTO * -1);
                            }

                            if (VL_PRECO_FIXO_ATACADO > 0) {
                                // Discount percentage that the fixed price represents, measured
                                // against the price after the percentage step. For example, price
                                // 50.00 and fixed 40.00 give (50-40)*100/50 = 20.
                                VL_DESCONTO = (produto.getVlUnidade()
                                        - VL_PRECO_FIXO_ATACADO) * 100
                                        / produto.getVlUnidade();

                                // This branch compares the wholesale fixed price, the same one
                                // the percentage above comes from.
                                if (VL_PRECO_FIXO_ATACADO > produto.getVlUnidade()) {
                                    // The price is raised to the fixed value, and any discount set
                                    // by the percentage step stays as it was.
                                    produto.setVlUnidade(Util.arredondarValor(
                                            VL_PRECO_FIXO_ATACADO,
                                            empresa.getQtdeCasasDecimaisValor()));
                                } else {
                                    // Overwrites the discount from the percentage step with the
                                    // fixed-price percentage.
                                    produto.setVlDesconto(VL_DESCONTO);
                                }
                            }
                        } else {
                            // Retail path: the same two steps as the wholesale branch, using
                            // vl_percentual_preco and vl_preco_fixo.
                            if (VL_PERCENTUAL_PRECO > 0) {
                                // For example, 80.00 with a percentage of 25 becomes 100.00 before
                                // rounding to the company's decimal places.
                                produto.setVlUnidade(Util.arredondarValor(
                                        produto.getVlUnidade()
                                        + produto.getVlUnidade()
                                        * VL_PERCENTUAL_PRECO / 100,
                                        empresa.getQtdeCasasDecimaisValor()));
                            } else {
                                // For example, -8 gives a discount of 8 on the unchanged price.
                                VL_DESCONTO = VL_PERCENTUAL_PRECO;
                                produto.setVlDesconto(VL_DESCONTO * -1);
                            }

                            //Somente no varejo
                            if (VL_PRECO_FIXO > 0) {
                                // Computed from the price as it stands after the percentage step.
                                // For example, 100.00 with fixed price 90.00 gives 10.
                                VL_DESCONTO = (produto.getVlUnidade()
                                        - VL_PRECO_FIXO) * 100
                                        / produto.getVlUnidade();

                                // When the fixed price is above the current price the price is
                                // raised to the fixed value; otherwise the price stays and the
                                // percentage is kept as the discount, replacing any set above.
                                if (VL_PRECO_FIXO > produto.getVlUnidade()) {
                                    produto.setVlUnidade(Util.arredondarValor(
                                            VL_PRECO_FIXO,
                                            empresa.getQtdeCasasDecimaisValor()));
                                } else {
                                    produto.setVlDesconto(VL_DESCONTO);
                                }
                            }
                        }

                    }

                    // The price cursor is closed inside the entity branch because it is opened
                    // only there.
                    cPTP.close();
                }

                // The remaining columns are copied straight from the product row; text columns
                // that may be null go through Util.ifNull, while the others are stored as read.
                produto.setInVendaFracionada(c.getString(13));
                produto.setInControleQuantidade(c.getString(14));
                produto.setQtdUnidadeMultiplo(c.getDouble(15));
                produto.setDsCst(Util.ifNull(c.getString(16)));
                produto.setVlAliquotaIcms(c.getDouble(17));
                produto.setMvaDe(c.getDouble(18));
                produto.setMvaFe12(c.getDouble(19));
                produto.setMvaFe7(c.getDouble(20));
                produto.setMvaFe4(c.getDouble(21));
                produto.setCdFornecedor(Util.ifNull(c.getString(22)));
                produto.setVlPesoBruto(c.getDouble(23));
                produto.setInAtivo(c.getString(24));
                produto.setInProdutoInservivel(c.getString(25));
                produto.setDsDescricaoDetalhada(c.getString(26));
                produto.setVlAliquotaIpi(c.getDouble(27));
                produto.setTemProtocoloIcms130Produto(c.getString(28));
                produto.setTemProtocoloIcms85Produto(c.getString(29));
                produto.setTemProtocoloIcms84Produto(c.getString(30));
                produto.setInPortaria6482011(c.getString(31));
                //estoque
                produto.setProdutoLotes(obterProdutoLotes(idProdutoLocal));
                // Must come after setIdProdutoLocal and setQtdeEstoque above, because the stock
                // list reads both from the product.
                produto.setProdutoEstoqueEmpresas(obterProdutoEstoqueEmpresas(produto));

            }

            // Closed on every path that returns normally, including when no row matched.
            c.close();

            return produto;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sales-history rows for the product are deleted first and the product row second, so no
     * history row is left pointing at a removed product id. No transaction is opened here, so if
     * the second delete fails the first is not undone unless the caller wraps both.
     */
    public void removerProduto(int idProdutoLocal) throws Exception {
        try {
            con.delete("tb_historico_vendas_produto", "id_produto_local = ? ",
                    new String[]{String.valueOf(idProdutoLocal)});

            con.delete("tb_produto", "id_produto_local = ?",
                    new String[]{String.valueOf(idProdutoLocal)});
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs ListaProdutosAsyncTask and waits on get(), so the calling thread blocks until the task
     * returns its list. Any failure in the task surfaces here as the exception thrown by get().
     */
    public ArrayList<Produto> obterListaProdutos(String qualquerTexto,
            int idEntidade, boolean temPermissaoVendaPorAtacado) throws Exception {

        ArrayList<Produto> produtos;
        ListaProdutosAsyncTask async;

        try {
            async = new ListaProdutosAsyncTask(context, empresa, qualquerTexto,
                    idEntidade, temPermissaoVendaPorAtacado, con);

            produtos = async.execute().get();
        } catch (Exception e) {
            throw e;
        }

        return produtos;
    }
    
    /**
     * Groups the client's history by product description and sorts by money spent, highest first.
     */
    public ArrayList<HistoricoVendasProduto> obterProdutosMaisVendidosCliente(int idCliente) throws Exception {
        ArrayList<HistoricoVendasProduto> modelo = new ArrayList<HistoricoVendasProduto>();
        
        try {
            Cursor c;
            
            // The total per row is quantity times unit price minus the computed discount, summed
            // per product. For example, rows (2 x 10.00 - 1.00) and (3 x 10.00 - 0) give 49.00.
            // The latest sale date becomes the last purchase date.
            String query = "select hvp.id_entidade_local, p.ds_descricao_comercial, sum(hvp.qtde_vendida) as qtde_vendida, " +
                    "sum((hvp.vl_unidade * hvp.qtde_vendida) - hvp.vl_desconto_calculado) as vl_total_vendido, max(hvp.dt_venda) as dt_ultima_compra " +
                    "from tb_historico_vendas_produto hvp " + 
                    "inner join tb_produto p on (p.id_produto_local = hvp.id_produto_local) " +
                    "where id_entidade_local = ? " +
                    "group by hvp.id_entidade_local, p.ds_descricao_comercial " +
                    "order by vl_total_vendido desc";
            
            c = con.rawQuery(query, new String[]{String.valueOf(idCliente)});
            
            if (c.moveToFirst()) {
                do {
                    HistoricoVendasProduto historicoVendasProduto = new HistoricoVendasProduto();
                    
                    historicoVendasProduto.setIdEntidadeLocal(c.getInt(0));
                    historicoVendasProduto.setDsDescricaoComercial(c.getString(1));
                    historicoVendasProduto.setQtdeVendida(c.getDouble(2));
                    historicoVendasProduto.setVlTotalVendido(c.getDouble(3));
                    // The aggregated date is reformatted with Util.YMDToDMY before being stored.
                    historicoVendasProduto.setDtUltimaCompra(Util.YMDToDMY(c.getString(4)));
                    
                    modelo.add(historicoVendasProduto);
                } while (c.moveToNext());
            }
            
            c.close();
        } catch (Exception e) {
            throw e;
        }
        
        return modelo;
    }

    /**
     * Deletes history for every product of this company via a subquery on tb_produto, so it must
     * run while the product rows still exist; once they are gone, no history rows match.
     */
    public void excluirHistoricoVendas() throws Exception {
        try {
            con.delete("tb_historico_vendas_produto",
                    "id_produto_local in (select id_produto_local "
                    + "from tb_produto where id_empresa_local = ?)",
                    new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same subquery scoping as excluirHistoricoVendas, applied to per-company stock rows, and with
     * the same order requirement relative to deleting products.
     */
    public void excluirEstoqueEmpresa() throws Exception {
        try {
            con.delete("tb_produto_estoque_empresa",
                    "id_produto_local in (select id_produto_local "
                    + "from tb_produto where id_empresa_local = ?)",
                    new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * With idEntidade 0 or below, history from all clients is returned; above 0, it is limited to
     * that client.
     */
    public ArrayList<HistoricoVendasProduto> obterListaHistoricoProdutos(
            int idProdutoLocal, int idEntidade) throws Exception {
        ArrayList<HistoricoVendasProduto> produtos = new ArrayList<HistoricoVendasProduto>();
        // The argument array length must equal the number of placeholders, which is one for the
        // product plus one more only when a client filter is added.
        int tamParams = idEntidade > 0 ? 2 : 1;

        try {
            String[] whereArgs = new String[tamParams];
            whereArgs[0] = String.valueOf(idProdutoLocal);

            if (idEntidade > 0) {
                whereArgs[1] = String.valueOf(idEntidade);
            }

            // The total column is quantity times unit price minus the computed discount. For
            // example, 4 x 12.50 - 5.00 = 45.00. Rows are newest first, then by client name.
            String query = "select p.id_produto, p.ds_descricao_comercial, "
                    + "e.nm_entidade, h.qtde_vendida, h.dt_venda, h.nr_pedido, "
                    + "h.vl_unidade, h.vl_desconto, h.vl_desconto_calculado, "
                    + "(h.qtde_vendida * h.vl_unidade) - h.vl_desconto_calculado as total "
                    + "from tb_historico_vendas_produto h "
                    + "inner join tb_produto p on (p.id_produto_local = h.id_produto_local) "
                    + "inner join tb_entidade e on (e.id_entidade_local = h.id_entidade_local) "
                    + "where p.id_produto_local = ? "
                    + (idEntidade > 0 ? "and h.id_entidade_local = ?" : "")
                    + " order by h.dt_venda desc, e.nm_entidade";

            Cursor c = con.rawQuery(query, whereArgs);

            if (c.moveToFirst()) {

                do {

                    HistoricoVendasProduto historico = new HistoricoVendasProduto();

                    historico.setIdProduto(c.getInt(0));
                    historico.setDsDescricaoComercial(c.getString(1));
                    historico.setNmCliente(c.getString(2));
                    historico.setQtdeVendida(c.getDouble(3));
                    historico.setDtVenda(Util.YMDToDMY(c.getString(4)));
                    historico.setNrPedido(c.getInt(5));
                    historico.setVlUnidade(c.getDouble(6));
                    historico.setVlDesconto(c.getDouble(7));
                    historico.setVlDescontoCalculado(c.getDouble(8));
                    historico.setVlTotalVendido(c.getDouble(9));

                    produtos.add(historico);

                } while (c.moveToNext());
            }

            c.close();

            return produtos;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the most recent sync date among the company's active products, reformatted with
     * Util.YMDHToDMYH, or an empty string when there are no such products or the value is blank.
     */
    public String obterDtUltimaSincronizacaoProduto() throws Exception {
        Cursor c;

        try {
            // max() always yields one row, with a null value when nothing matches, which is why
            // the value goes through Util.ifNull instead of relying on moveToFirst.
            c = con.rawQuery("select max(dt_ultima_sincronizacao) as dt_ultima_sincronizacao "
                    + "from tb_produto "
                    + "where in_ativo = 'S' and id_empresa_local = ?",
                    new String[]{String.valueOf(empresa.getIdEmpresaLocal())});

            String dtUltimaSincronizacao, retorno = "";

            if (c.moveToFirst()) {
                dtUltimaSincronizacao = Util.ifNull(c.getString(0));

                if (!dtUltimaSincronizacao.trim().isEmpty()) {
                    retorno = Util.YMDHToDMYH(dtUltimaSincronizacao);
                }
            }

            c.close();

            return retorno;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Maps a server product id to its local id within this company; returns 0 when no row matches.
     */
    public int obterIdProdutoLocal(int idProduto) throws Exception {
        int idProdutoLocal = 0;
        Cursor c;

        try {
            c = con.rawQuery("select id_produto_local from tb_produto where id_empresa_local = ? " +
                    "and id_produto = ?",
                    new String[]{String.valueOf(empresa.getIdEmpresaLocal()), String.valueOf(idProduto)});

            if (c.moveToFirst()) {
                idProdutoLocal = c.getInt(0);
            }

            c.close();

            return idProdutoLocal;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the raw percentage from the entity's price table (retail or wholesale column,
     * depending on permission), or 0.0 when the entity has no entry. Fixed prices are selected but
     * not used in the result.
     */
    public double obterPercentualTabelaPreco(int idEntidadeLocal,
            int idProdutoLocal, boolean temPermissaoVendaPorAtacado) {

        double percentualPreco = 0.0;

        try {
            Cursor c;

            String query = "select ppp.vl_percentual_preco, ppp.vl_percentual_preco_atacado, "
                    + "ppp.vl_preco_fixo, ppp.vl_preco_fixo_atacado from tb_percentual_preco_produto ppp "
                    + "inner join tb_percentual_preco pp on (pp.id_percentual_preco_local = ppp.id_percentual_preco_local) "
                    + "inner join tb_percentual_preco_entidade ppe on (ppe.id_percentual_preco_local = pp.id_percentual_preco_local) "
                    + "where ppp.id_produto_local = ? and ppe.id_entidade_local = ? and pp.id_empresa_local = ?";

            c = con.rawQuery(query,
                    new String[]{String.valueOf(idProdutoLocal), String.valueOf(idEntidadeLocal),
                        String.valueOf(empresa.getIdEmpresaLocal())});

            if (c.moveToFirst()) {
                // Only the first matching row is read, which is the same rule obterProduto uses
                // for its price adjustment.
                percentualPreco = !temPermissaoVendaPorAtacado ? c.getDouble(0) : c.getDouble(1);
            }

            c.close();

            return percentualPreco;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Active product names for the company in alphabetical order; duplicates are kept as they
     * appear in the table.
     */
    public ArrayList<String> obterListaProdutoAutocomplete() throws Exception {
        ArrayList<String> modelo = new ArrayList<String>();
        Cursor c;

        try {
            c = con.rawQuery("select ds_descricao_comercial from tb_produto where id_empresa_local = ? and in_ativo = 'S' order by ds_descricao_comercial",
                    new String[]{String.valueOf(empresa.getIdEmpresaLocal())});

            if (c.moveToFirst()) {
                do {
                    modelo.add(c.getString(0));

                } while (c.moveToNext());
            }
            c.close();

            return modelo;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Removes lots for all of this company's products, using the same subquery scoping as the
     * other bulk deletions, so it must run before the product rows are deleted.
     */
    public void excluirLotes() throws Exception {
        try {
            con.delete("tb_produto_lote",
                    "id_produto_local in (select id_produto_local "
                    + "from tb_produto where id_empresa_local = ?)",
                    new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Only lots with stock above zero are returned, ordered by expiry date and then lot name. Both
     * dates are reformatted with Util.YMDToDMY.
     */
    public ArrayList<ProdutoLote> obterProdutoLotes(int idProdutoLocal) throws Exception {
        Cursor c;
        ArrayList<ProdutoLote> modelo = new ArrayList<ProdutoLote>();
        
        c = con.rawQuery("select id_produto_lote_local, id_produto_local, id_produto_estoque_empresa_lote, "
                + "ds_lote, qtd_estoque, dt_vencimento_lote, dt_fabricacao_lote from tb_produto_lote "
                + "where id_produto_local = ? and qtd_estoque > 0 "
                + "order by dt_vencimento_lote, ds_lote", new String[]{String.valueOf(idProdutoLocal)});
        
        if (c.moveToFirst()) {
            do {
                ProdutoLote produtoLote = new ProdutoLote();
                
                produtoLote.setIdProdutoLoteLocal(c.getInt(0));
                produtoLote.setIdProdutoLocal(c.getInt(1));
                produtoLote.setIdProdutoEstoqueEmpresaLote(c.getInt(2));
                produtoLote.setDsLote(c.getString(3));
                produtoLote.setQtdEstoque(c.getDouble(4));
                produtoLote.setDtVencimentoLote(Util.YMDToDMY(c.getString(5)));
                produtoLote.setDtFabricacaoLote(Util.YMDToDMY(c.getString(6)));
                
                modelo.add(produtoLote);
            } while (c.moveToNext());
        } 
        
        c.close();
        
        return modelo;
    }
    
    /**
     * Builds the per-company stock list for a product already loaded by obterProduto, reading its
     * local id and its own stock quantity.
     */
    public ArrayList<ProdutoEstoqueEmpresa> obterProdutoEstoqueEmpresas(Produto produto) throws Exception {
        Cursor c;
        ArrayList<ProdutoEstoqueEmpresa> modelo = new ArrayList<ProdutoEstoqueEmpresa>();
        
        c = con.rawQuery("select id_produto_estoque_empresa_local, nm_empresa, qtde_estoque "
                + "from tb_produto_estoque_empresa where id_produto_local = ? "
                + "order by nm_empresa", new String[]{String.valueOf(produto.getIdProdutoLocal())});
        
        // The current company's entry is added only when at least one other stock row exists. With
        // no rows the list is empty, not a single entry for this company.
        if (c.moveToFirst()) {
            // estoque da empresa principal
            ProdutoEstoqueEmpresa produtoEstoqueEmpresa = new ProdutoEstoqueEmpresa();
            produtoEstoqueEmpresa.setNmEmpresa(this.empresa.getNmEmpresa());
            // The current company's quantity comes from the product row's qtde_estoque, not from
            // tb_produto_estoque_empresa, and this entry has no local stock id.
            produtoEstoqueEmpresa.setQtdeEstoque(produto.getQtdeEstoque());
            
            modelo.add(produtoEstoqueEmpresa);
            
            // The other companies follow the current company's entry, in name order as returned by
            // the query.
            do {
                produtoEstoqueEmpresa = new ProdutoEstoqueEmpresa();
                
                produtoEstoqueEmpresa.setIdProdutoEstoqueEmpresaLocal(c.getInt(0));
                produtoEstoqueEmpresa.setNmEmpresa(c.getString(1));
                produtoEstoqueEmpresa.setQtdeEstoque(c.getDouble(2));
                
                modelo.add(produtoEstoqueEmpresa);
            } while (c.moveToNext());
        }
        
        c.close();
        
        return modelo;
    }

}
