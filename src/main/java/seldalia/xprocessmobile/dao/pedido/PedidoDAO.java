/*
 * Keeps sales orders in the local SQLite database. criarPedido inserts a header in tb_pedido
 * stamped with a location and a device identifier. Later calls add, change or remove lines in
 * tb_pedido_produto and payment rows in tb_pedido_modalidade_pagamento, and the read methods
 * rebuild Pedido objects and totals. adicionarProduto, alterarPedidoProduto, removerPedidoProduto
 * and renegociarPedido each end by recomputing ICMS-ST, order weight and, when the company enables
 * scrap, scrap weight, so the header aggregates follow the lines. fecharPedido, cancelarPedido and
 * renegociarPedido move the status between ABERTO, FECHADO and CANCELADO, and atualizarPedido
 * stores the sync result. The last methods only read the tb_*_vendedor tables into integration
 * models.
 */
package seldalia.xprocessmobile.dao.pedido;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.integracao.model.ClientePedidoVendedor;
import seldalia.xprocessmobile.integracao.model.DadosRetornoPedido;
import seldalia.xprocessmobile.integracao.model.DadosRetornoPedidoProdutoComplementar;
import seldalia.xprocessmobile.integracao.model.EntregaPedidoVendedor;
import seldalia.xprocessmobile.integracao.model.PagamentoPedidoVendedor;
import seldalia.xprocessmobile.integracao.model.PedidoVendedor;
import seldalia.xprocessmobile.integracao.model.PedidoVendedorAgrupadoPorData;
import seldalia.xprocessmobile.integracao.model.ProdutoPedidoVendedor;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Localizacao;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.Data;
import seldalia.xprocessmobile.util.ILocation;
import seldalia.xprocessmobile.util.LocalizacaoDispositivo;
import seldalia.xprocessmobile.util.TelephonyInfo;
import seldalia.xprocessmobile.util.Util;

/**
 * All state is the three constructor values, so one instance can serve any sequence of calls.
 * Methods that build a full Pedido or look up products create ClienteDAO, EnderecoDAO or
 * ProdutoDAO on the same connection, so they read rows this class has just written, including
 * inside the transaction of renegociarPedido.
 */
public class PedidoDAO implements ILocation {

    /**
     * Used for the GPS dialog and its settings intent, for system services, for the
     * device-location helper and to construct the other DAOs.
     */
    private Context context;
    /**
     * Supplies the company id that scopes inserts and searches. It also supplies the flags and
     * limits (decimal places, scrap, ICMS-ST, IPI, monthly discount) that decide which
     * calculations run.
     */
    private Empresa empresa;
    /**
     * Every query and update runs on this open database. This class never opens or closes it and
     * begins a transaction only in renegociarPedido.
     */
    private SQLiteDatabase con;

    /**
     * Stores the references without checks; a null argument fails only when a method first uses
     * it.
     */
    public PedidoDAO(Context context, Empresa empresa, SQLiteDatabase con) {
        this.context = context;
        this.empresa = empresa;
        this.con = con;
    }

    /**
     * Returns the new id_pedido, or 0 when the location is not marked GPS-active. In that case
     * nothing is inserted, and a non-cancelable dialog is shown whose OK button opens the system
     * settings screen. Throws before any other work when the client has no local address id.
     */
    public int criarPedido(Cliente cliente, Localizacao localizacao) throws Exception {
        try {

            // An id of 0 means the client has no local address, so the order is refused before
            // location or database work starts.
            if (cliente.getIdEnderecoLocal() == 0) {
                throw new Exception("Este cliente não possui endereço. Favor cadastrar.");
            }

            LocalizacaoDispositivo localizacaoDispositivo = new LocalizacaoDispositivo(context);
            // A location from the caller is kept unless it is null or has latitude, longitude and
            // precision all 0; in that case a fresh device reading replaces it.
            if ((localizacao == null) || (localizacao.getLatitude() == 0 && localizacao.getLongitude() == 0 && localizacao.getPrecisao() == 0)) {
                localizacao = localizacaoDispositivo.obterLocalizacao();
            }
            // The helper is created on every call, so it is closed here even when the caller's
            // location was used.
            localizacaoDispositivo.fecharLocalizacao();

            int id = 0;
            // Only a GPS-active location leads to an insert; otherwise the dialog branch runs and
            // id stays 0.
            if (localizacao.isGpsAtivo()) {

                //IMEI
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = "";

                // The stored identifier is "C_" plus the SIM1 IMEI, or the SIM2 IMEI on a dual-SIM
                // device when SIM1 gives none, or else ANDROID_ID. When Util.obterDeviceId returns
                // null, the identifier is "T_" plus ANDROID_ID.
                if (Util.obterDeviceId(context) != null) {

                    final TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
                    // Built first, then replaced below when getImeiSIM1 returns null.
                    imei = "C_" + telephonyInfo.getImeiSIM1();

                    if (telephonyInfo.getImeiSIM1() == null) {
                        if (telephonyInfo.isDualSIM() && telephonyInfo.getImeiSIM2() != null) {
                            imei = "C_" + telephonyInfo.getImeiSIM2();
                        } else {
                            imei = "C_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    }
                } else {
                    imei = "T_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                ContentValues cvPedido = new ContentValues();
                cvPedido.put("id_entidade_local", cliente.getIdEntidadeLocal());
                cvPedido.put("id_endereco_local", cliente.getIdEnderecoLocal());
                cvPedido.put("id_empresa_local", empresa.getIdEmpresaLocal());
                cvPedido.put("latitude", localizacao.getLatitude());
                cvPedido.put("longitude", localizacao.getLongitude());
                cvPedido.put("precisao", localizacao.getPrecisao());
                cvPedido.put("dispositivo", imei);
                // Truncating Math.random() * 100000 to int gives a value from 0 to 99999, stored
                // as text.
                cvPedido.put("random", String.valueOf((int) (Math.random() * 100000)));

                // Client price type VA maps to sale type V and AT maps to A. Any other value, null
                // included, takes the company's default sale type for the seller.
                if ("VA".equals(cliente.getTpPrecoVenda())) {
                    cvPedido.put("in_tipo_venda", "V");
                } else if ("AT".equals(cliente.getTpPrecoVenda())) {
                    cvPedido.put("in_tipo_venda", "A");
                } else {
                    cvPedido.put("in_tipo_venda", empresa.getInTipoVendaFuncionario());
                }

                con.insert("tb_pedido", null, cvPedido);

                // The new id is read back as the highest id_pedido of this company. This is the
                // inserted row as long as ids grow and no other insert for the company happens in
                // between.
                Cursor cursor = con.rawQuery("select id_pedido from tb_pedido where id_empresa_local = ? order by id_pedido desc limit 1", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                cursor.close();

            } else {

                // When GPS is not active, id stays 0; copiarPedido checks for that value and
                // stops.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setCancelable(false);
                builder.setMessage("O GPS deve está desativado e/ou não existe nenhum email Gmail configurado. Faça as configurações e tente novamente");

                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent viewIntent = new Intent("android.settings.SETTINGS");
                        context.startActivity(viewIntent);
                    }
                });
                builder.show();

            }
            return id;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the id_pedido_produto of the new line. A vlUnidade of -1 means the product's current
     * price is used. For a promotion product, the stored vl_unidade is the original price, and
     * vlDesconto is replaced by the percentage that brings it down to the promotional price.
     * inTabelaPreco is stored as S or N.
     */
    public int adicionarProduto(int idPedido, double qtde, Produto produto, double vlUnidade,
                                double vlDesconto, boolean inTabelaPreco) throws Exception {

        try {

            int id = 0;
            // A product may appear only once per order; a second add throws with the product's
            // commercial description.
            Cursor cursor = con.rawQuery("select 1 from tb_pedido_produto where id_pedido = ? and id_produto_local = ?", new String[]{String.valueOf(
                    idPedido), String.valueOf(produto.getIdProdutoLocal())});
            if (cursor.moveToFirst()) {
                throw new Exception("O produto " + produto.getDsDescricaoComercial() + " já foi adicionado ao pedido");
            }
            cursor.close();

            // -1 is the only sentinel; any other value, 0 included, is taken as the price given.
            if (vlUnidade == -1) {
                vlUnidade = produto.getVlUnidade();
            }
            // A zero price is refused except for promotion products, whose price comes from the
            // promotion.
            if (vlUnidade == 0 && produto.getIdPromocao() == 0) {
                throw new Exception("O valor do produto deve ser maior que 0 (zero).");
            }
            if (produto.getIdPromocao() > 0) {
                // Example: original 50 and promotional 40 give 100 − 40 / 50 × 100 = 20. The line
                // stores 50 at 20% off, which yields 40 again.
                vlDesconto = (100 - (produto.getVlUnidade() / produto.getVlUnidadeOriginal() * 100));
            }
            ContentValues cvPedidoProduto = new ContentValues();
            cvPedidoProduto.put("id_pedido", idPedido);
            cvPedidoProduto.put("id_produto_local", produto.getIdProdutoLocal());
            cvPedidoProduto.put("qtde", qtde);
            cvPedidoProduto.put("unidade", produto.getDsUnidade());
            // Promotion lines store the original price in both price columns. Regular lines store
            // the chosen price and, as original, the catalog price, which obterVariacaoPedidoFlex
            // later compares.
            cvPedidoProduto.put("vl_unidade", produto.getIdPromocao() > 0 ? produto.getVlUnidadeOriginal() : vlUnidade);
            cvPedidoProduto.put("vl_unidade_original", produto.getIdPromocao() > 0 ? produto.getVlUnidadeOriginal() : produto.getVlUnidade());
            cvPedidoProduto.put("vl_desconto", vlDesconto);
            cvPedidoProduto.put("in_tabela_preco", inTabelaPreco ? "S" : "N");
            cvPedidoProduto.put("id_promocao", produto.getIdPromocao());
            cvPedidoProduto.put("vl_peso_bruto", produto.getVlPesoBruto());

            // vl_original_produto keeps the original price only for promotion lines and is 0
            // otherwise.
            if (produto.getIdPromocao() > 0) {
                cvPedidoProduto.put("vl_original_produto", produto.getVlUnidadeOriginal());
            } else {
                cvPedidoProduto.put("vl_original_produto", 0);
            }

            // IPI is stored on the discounted line total. Example: price 10, qtde 3, discount 5%
            // and IPI 10% give 30 − 1.5 = 28.5, so 2.85 is stored. With a zero IPI rate, vl_ipi is
            // not written.
            if (produto.getVlAliquotaIpi() > 0) {
                double totalSemDesconto = vlUnidade * qtde;
                double descontoTotal = totalSemDesconto * vlDesconto / 100;
                double valorIcmsSubst = (totalSemDesconto - descontoTotal) * (produto.getVlAliquotaIpi() / 100);
                cvPedidoProduto.put("vl_ipi", valorIcmsSubst);
            }

            con.insert("tb_pedido_produto", null, cvPedidoProduto);

            // Same read-back rule as in criarPedido, but scoped to this order.
            cursor = con.rawQuery("select id_pedido_produto from tb_pedido_produto where id_pedido = ? order by id_pedido_produto desc limit 1", new String[]{
                    String.valueOf(idPedido)});
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();

            // These run after the insert, so each recomputation reads the order with the new line.
            // ICMS-ST needs the line's price and discount; weight and scrap need its qtde and
            // gross weight.
            calcularVLICMSSubstituto(idPedido);
            atualizaVlPesoPedido(idPedido);

            if ("S".equals(empresa.getInInservivelAtivo())) {
                atualizaQtdeInservivelPedido(idPedido);
            }

            return id;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same as the two-argument form, with no filter on complementary quantity.
     */
    public ArrayList<PedidoProduto> obterProdutosPedido(int idPedido) throws Exception {
        return obterProdutosPedido(idPedido, false);
    }

    /**
     * Lines come back ordered by product commercial description, each reloaded through
     * obterPedidoProduto. The inner join leaves out lines whose product row is missing. With the
     * flag set, only lines with qtde_pedido_complementar above 0 are returned; atualizarPedido
     * writes that value from sync results.
     */
    public ArrayList<PedidoProduto> obterProdutosPedido(int idPedido, boolean apenasQueTiveramComplementar) throws Exception {
        ArrayList<PedidoProduto> lista = new ArrayList<PedidoProduto>();

        try {

            Cursor cursor = con.rawQuery("select pp.id_pedido_produto from tb_pedido_produto pp inner join tb_produto p on (p.id_produto_local = pp.id_produto_local) where id_pedido = ? " +
                    (apenasQueTiveramComplementar ? " and qtde_pedido_complementar > 0 " : "") + "order by p.ds_descricao_comercial", new String[]{String.valueOf(idPedido)});
            if (cursor.moveToFirst()) {
                do {
                    lista.add(obterPedidoProduto(cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return lista;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * pp must carry both its line id and its order id. The first selects the row to delete; the
     * second selects the order whose totals are recomputed. Throws when no row matched, and then
     * nothing is recomputed.
     */
    public void removerPedidoProduto(PedidoProduto pp) throws Exception {
        try {

            // delete returns the number of rows removed, so 0 means the line id no longer exists.
            if (con.delete("tb_pedido_produto", "id_pedido_produto = ? ", new String[]{String.valueOf(pp.getIdPedidoProduto())}) == 0) {
                throw new Exception("Não consegui excluir o produto");
            }

            calcularVLICMSSubstituto(pp.getIdPedido());
            atualizaVlPesoPedido(pp.getIdPedido());
            if ("S".equals(empresa.getInInservivelAtivo())) {
                atualizaQtdeInservivelPedido(pp.getIdPedido());
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Closes an open order. If the stored latitude is 0, a location is obtained as in criarPedido,
     * and it is written only when the new latitude is non-zero. The status update matches only
     * rows still ABERTO, so closing an order in any other state changes nothing and does not
     * throw. dtPrevisaoEntrega must not be null.
     */
    public void fecharPedido(int idPedido, String dtPrevisaoEntrega, String dsObservacao, String dsObservacaoInterna, Localizacao localizacao) throws Exception {
        try {

            Pedido pedido = obterPedido(idPedido);
            // A latitude of 0 is taken to mean no location was captured when the order was
            // created.
            if (pedido.getLatitude() == 0) {

                LocalizacaoDispositivo localizacaoDispositivo = new LocalizacaoDispositivo(context);
                if ((localizacao == null) || (localizacao.getLatitude() == 0 && localizacao.getLongitude() == 0 && localizacao.getPrecisao() == 0)) {
                    localizacao = localizacaoDispositivo.obterLocalizacao();
                }
                localizacaoDispositivo.fecharLocalizacao();

                if (localizacao.getLatitude() != 0) {
                    pedido.setLatitude(localizacao.getLatitude());
                    pedido.setLongitude(localizacao.getLongitude());
                    pedido.setPrecisao(localizacao.getPrecisao());
                    atualizarInformacoesLocalizacaoPedido(pedido);
                }
            }

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("in_status", "FECHADO");
            // The date arrives as day-month-year and is stored as year-month-day by Util.DMYToYMD.
            // Blank input is replaced by today's date as formatted by Data.calendarToString.
            cvPedido.put("dt_previsao_entrega", Util.DMYToYMD(dtPrevisaoEntrega.trim().length() == 0 ? Data.calendarToString(java.util.GregorianCalendar.getInstance()) : dtPrevisaoEntrega));
            cvPedido.put("ds_observacao", dsObservacao);
            cvPedido.put("ds_observacao_interna", dsObservacaoInterna);

            con.update("tb_pedido", cvPedido, "in_status = 'ABERTO' and id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Validates the amount, then inserts the payment row only if the order is ABERTO. For any
     * other status the call returns without inserting or throwing.
     */
    public void adicionarModalidade(int idPedido, ModalidadePagamento pmp) throws Exception {

        try {

            // The full order, with lines and payments, is loaded here but only its status is read
            // below.
            Pedido pedido = obterPedido(idPedido);

            if (pmp.getVlValor() <= 0) {
                throw new Exception("Informe um valor maior que zero");
            }

            // Applies only when the company sets a positive minimum and the method is invoiced
            // (S). Example: with a minimum of 500, an invoiced amount of 300 throws and 600
            // passes.
            if (empresa.getVlMinimoVendaFaturada() > 0 && pmp.getVlValor() < empresa.getVlMinimoVendaFaturada() && "S".equals(pmp.getInFaturado())) {
                throw new Exception("Esta forma de pagamento não é permitido para este valor. Selecione outra.");
            }

            if ("ABERTO".equals(pedido.getInStatus())) {

                ContentValues cvPedidoModalidade = new ContentValues();
                cvPedidoModalidade.put("id_pedido", idPedido);
                cvPedidoModalidade.put("id_modalidade_pagamento_local", pmp.getIdModalidadePagamentoLocal());
                cvPedidoModalidade.put("vl_juros", pmp.getVlJuros());
                cvPedidoModalidade.put("vl_valor", pmp.getVlValor());
                con.insert("tb_pedido_modalidade_pagamento", null, cvPedidoModalidade);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Deletes one payment row by its own id. The order's status is not checked, and no totals
     * change here.
     */
    public void removerModalidade(int idPedidoModalidadePagamento) throws Exception {
        try {

            con.delete("tb_pedido_modalidade_pagamento", "id_pedido_modalidade_pagamento = ?", new String[]{String.valueOf(
                    idPedidoModalidadePagamento)});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Changes only vl_valor; interest and the payment method stay as they were.
     */
    public void alterarValorModalidade(ModalidadePagamento pmp) throws Exception {
        try {

            ContentValues values = new ContentValues();
            values.put("vl_valor", pmp.getVlValor());

            con.update("tb_pedido_modalidade_pagamento", values, "id_pedido_modalidade_pagamento = ?", new String[]{String.valueOf(
                    pmp.getIdPedidoModalidadePagamento())});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Gross value is the sum of qtde × vl_unidade, with no discount, surcharge, IPI, ST or scrap.
     * The order-level verificarDescontoVendedor uses it as the base for a percentage.
     */
    public double obterValorPedido(int idPedido) throws Exception {
        try {
            double vlPedido = 0;

            Cursor cursor = con.rawQuery("select sum(qtde * vl_unidade) as vl_pedido from tb_pedido_produto where id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});
            if (cursor.moveToFirst()) {
                vlPedido = cursor.getDouble(0);
            }

            return vlPedido;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Net value computed line by line. The gross amount is rounded to the company's decimal
     * places, then the discount rounded to 2 places is subtracted and the extra surcharge added;
     * the scrap discount is subtracted at the end. For example, 100 at 5% + 2 gives 97. The
     * cursor is closed before returning.
     */
    public double obterValorPedidoLiquido(int idPedido) throws Exception {
        try {
            double vlPedido = 0;

            Cursor cursor = con.rawQuery("select (qtde * vl_unidade) as valor_bruto, vl_desconto, vl_acrescimo_adicional from tb_pedido_produto where id_pedido = ?", new String[]{String.valueOf(idPedido)});
            if (cursor.moveToFirst()) {
                do {
                    double valorBruto = Util.arredondarValor(cursor.getDouble(0), empresa.getQtdeCasasDecimaisValor());
                    vlPedido += (valorBruto - Util.arredondarValor(valorBruto * cursor.getDouble(1) / 100, 2)) + cursor.getDouble(2);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return vlPedido - obterVlDescontoInservivel(idPedido);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Searches this company's orders by text and status and returns full Pedido objects, ordered
     * by client name and then id. Text coming from obterListaClientesPedidoAutocomplete loses its
     * "- " prefix and its line break here, so it can match the stored names again.
     */
    public ArrayList<Pedido> buscarPedidos(String dsNomePedido, String dsStatus) throws Exception {

        ArrayList<Pedido> lista = new ArrayList<Pedido>();

        try {
            dsNomePedido = dsNomePedido.startsWith("- ") ? dsNomePedido.substring(2) : dsNomePedido;
            dsNomePedido = dsNomePedido.replace("\n", " ");

            int idPedido = 0;
            try {
                // Non-numeric text, or a number beyond int range, leaves idPedido at 0, and no id
                // condition is added.
                idPedido = Integer.parseInt(dsNomePedido);
            } catch (Exception e) {
            }

            String caracteres = "0123456789";
            String cpf_cnpj = "";

            String newNumero = "";
            // The digits extracted by Util.limpar decide the document match. Eleven digits are
            // formatted as a CPF and fourteen as a CNPJ; any other count adds no document
            // condition.
            newNumero = Util.limpar(dsNomePedido, caracteres);

            if (newNumero.trim().length() == 11) {
                cpf_cnpj = Util.formatarCPF(newNumero);
            } else if (newNumero.trim().length() == 14) {
                cpf_cnpj = Util.formatarCNPJ(newNumero);
            }

            // ABERTO, CANCELADO and FECHADO filter on the status itself. SINCRONIZADO, AGUARDANDO
            // SINCRONIZACAO and ATENDIMENTO PARCIAL split closed orders further by sync flag and
            // complementary order number. Any other value, null included, applies no status
            // filter.
            String strStatus = "";
            if ("ABERTO".equals(dsStatus)) {
                strStatus = " and p.in_status = '" + dsStatus + "' ";
            } else if ("CANCELADO".equals(dsStatus)) {
                strStatus = " and p.in_status = '" + dsStatus + "' ";
            } else if ("FECHADO".equals(dsStatus)) {
                strStatus = " and p.in_status = '" + dsStatus + "' ";
            } else if ("SINCRONIZADO".equals(dsStatus)) {
                strStatus = " and p.in_status = 'FECHADO' and in_sincronizado = 'S' and p.nr_pedido_complementar_sistema = 0 ";
            } else if ("AGUARDANDO SINCRONIZACAO".equals(dsStatus)) {
                strStatus = " and p.in_status = 'FECHADO' and in_sincronizado = 'N' ";
            } else if ("ATENDIMENTO PARCIAL".equals(dsStatus)) {
                strStatus = " and p.in_status = 'FECHADO' and in_sincronizado = 'S' and p.nr_pedido_complementar_sistema > 0 ";
            }

            String strSql = "";
            // Three arguments are fixed: company, name pattern and fantasy-name pattern. Each
            // optional condition adds one more, and the counting here, the filling below and the
            // SQL fragments must follow the same order: id, document, combined name. Example:
            // "12345678901" does not fit an int, has 11 digits and is longer than 3 characters, so
            // there are 5 arguments.
            int i = 3;

            if (idPedido > 0)
                i++;
            if (cpf_cnpj.trim().length() > 0)
                i++;
            if (dsNomePedido.length() > 3)
                i++;

            String[] values = new String[i];

            values[0] = String.valueOf(empresa.getIdEmpresaLocal());
            // The text is wrapped in % so it matches anywhere in the name, and upper on both sides
            // makes the match case-insensitive.
            values[1] = "%" + dsNomePedido + "%";
            values[2] = "%" + dsNomePedido + "%";

            int j = 3;

            if (idPedido > 0) {
                values[j] = String.valueOf(idPedido);
                j++;
            }
            if (cpf_cnpj.trim().length() > 0) {
                values[j] = cpf_cnpj;
                j++;
            }
            if (dsNomePedido.length() > 3) {
                values[j] = "%" + dsNomePedido + "%";
                j++;
            }

            if (idPedido > 0)
                strSql += "or p.id_pedido = ? ";
            if (cpf_cnpj.trim().length() > 0)
                strSql += "or e.nr_cpf_cnpj = ? ";
            // Matches the "name (fantasy)" form that the autocomplete list produces; this
            // condition is added only for text longer than 3 characters.
            if (dsNomePedido.length() > 3)
                strSql += "or upper(e.nm_entidade || (case when e.nm_fantasia is not null then ' ('" + " || e.nm_fantasia || ')' else '' end)) like upper(?) ";

            Cursor cursor = con.rawQuery("select p.id_pedido from tb_pedido p inner join tb_entidade e on (e.id_entidade_local = p.id_entidade_local) where p.id_empresa_local = ? and ( upper(e.nm_entidade) like upper(?) or upper(e.nm_fantasia) like upper(?) " + strSql + ") " + strStatus + "order by e.nm_entidade, p.id_pedido", values);
            if (cursor.moveToFirst()) {
                do {
                    lista.add(obterPedido(cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return lista;

    }

    /**
     * Marks the order cancelled and not synchronized, whatever its current status; lines and
     * payments stay in place.
     */
    public void cancelarPedido(int idPedido) throws Exception {
        try {

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("in_status", "CANCELADO");
            cvPedido.put("in_sincronizado", "N");
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Loads the header, then its address and client through the other DAOs, then the net total,
     * the lines and the payment methods. For an unknown id the header fields keep Pedido's
     * defaults, while the total and payment queries still run on that id. Stored year-month-day
     * dates are converted to day-month-year.
     */
    public Pedido obterPedido(int idPedido) throws Exception {
        Pedido pedido = new Pedido();
        EnderecoDAO enderecoDAO = new EnderecoDAO(context, empresa, con);
        ClienteDAO clienteDAO = new ClienteDAO(context, empresa, con);

        try {
            Cursor cursor = con.rawQuery("select p.id_pedido, p.nr_pedido_sistema, p.in_status, p.in_sincronizado, p.id_endereco_local, p.dt_registro," +
                    " p.longitude, p.latitude, p.precisao, p.dispositivo, p.random, p.in_tipo_venda, p.ds_observacao, p.id_entidade_local, nr_pedido_complementar_sistema, " +
                    "p.dt_sincronizado, in_status_externo, ds_situacao_pedido_externo, dt_previsao_entrega, vl_icms_subst, vl_peso, ds_email, ds_observacao_interna, qtde_inservivel, vl_kg_inservivel_negociado from tb_pedido p where p.id_pedido = ?", new String[]{String.valueOf(idPedido)});
            if (cursor.moveToFirst()) {

                pedido.setIdPedido(cursor.getInt(0));
                pedido.setNrPedidoSistema(cursor.getInt(1));
                pedido.setInStatus(cursor.getString(2));
                pedido.setInSincronizado(cursor.getString(3));
                pedido.setIdEnderecoLocal(cursor.getInt(4));
                // Each order load issues an address query and a client query through those DAOs,
                // on top of one query per line and per payment.
                pedido.setEndereco(enderecoDAO.obterEndereco(cursor.getInt(4)));
                pedido.setDtRegistro(Util.YMDHToDMYH(cursor.getString(5)));
                pedido.setLongitude(cursor.getDouble(6));
                pedido.setLatitude(cursor.getDouble(7));
                pedido.setPrecisao(cursor.getFloat(8));
                pedido.setDispositivo(cursor.getString(9));
                pedido.setRandom(cursor.getString(10));
                pedido.setInTipoVenda(cursor.getString(11));
                pedido.setDsObservacao(Util.ifNull(cursor.getString(12)));
                pedido.setIdEntidadeLocal(cursor.getInt(13));
                pedido.setNrPedidoComplementarSistema(cursor.getInt(14));
                // An empty or null sync date becomes "" instead of being converted.
                pedido.setDtSincronizado(Util.ifNull(cursor.getString(15)).trim().length() > 0 ? Util.YMDHToDMYH(cursor.getString(15)) : "");
                pedido.setInStatusExterno(Util.ifNull(cursor.getString(16)));
                pedido.setDsSituacaoPedidoExterno(Util.ifNull(cursor.getString(17)));
                String dtPrevisaoEntrega = Util.ifNull(cursor.getString(18));
                // Left at Pedido's default when no delivery date is stored, as after
                // renegociarPedido clears it.
                if (dtPrevisaoEntrega.trim().length() > 0) {
                    pedido.setDtPrevisaoEntrega(Util.YMDToDMY(dtPrevisaoEntrega));
                }
                pedido.setCliente(clienteDAO.obterCliente(pedido.getIdEntidadeLocal(), false));
                pedido.setVlIcmsSubst(cursor.getDouble(19));
                pedido.setVlPeso(cursor.getDouble(20));
                pedido.setDsEmail(Util.ifNull(cursor.getString(21)));
                pedido.setDsObservacaoInterna(Util.ifNull(cursor.getString(22)));
                pedido.setQtdeInservivel(cursor.getDouble(23));
                pedido.setVlKgInservivelNegociado(cursor.getDouble(24));
            }
            cursor.close();

            //Total
            pedido.setTotalPedido(obterValorPedidoLiquido(idPedido));

            //Produtos
            cursor = con.rawQuery("select pp.id_pedido_produto from tb_pedido_produto pp" +
                    " inner join tb_produto p on (p.id_produto_local = pp.id_produto_local)" +
                    " where pp.id_pedido = ? order by p.ds_descricao_comercial", new String[]{String.valueOf(idPedido)});
            // setPedidoProdutos is called only when at least one line exists, so an order without
            // lines keeps Pedido's default list. calcularVLICMSSubstituto checks for null before
            // iterating.
            if (cursor.moveToFirst()) {
                ArrayList<PedidoProduto> produtos = new ArrayList<PedidoProduto>();
                do {
                    produtos.add(obterPedidoProduto(cursor.getInt(0)));
                } while (cursor.moveToNext());
                pedido.setPedidoProdutos(produtos);
            }
            cursor.close();

            //Modalidades de Pagamento
            pedido.setModalidadePagamentos(obterListaPedidoModalidadePagamento(pedido.getIdPedido()));

        } catch (Exception e) {
            throw e;
        }

        return pedido;
    }

    /**
     * Joins the product to fill the description, maximum discount, fractional-sale and
     * quantity-control flags and the unit multiple. An unknown id returns an empty PedidoProduto.
     */
    public PedidoProduto obterPedidoProduto(int idPedidoProduto) throws Exception {
        PedidoProduto pp = new PedidoProduto();
        try {

            Cursor cursor = con.rawQuery("select pp.id_pedido_produto, pp.id_pedido, pp.id_produto_local, p.ds_descricao_comercial, pp.qtde," +
                            " pp.unidade, pp.vl_unidade, pp.vl_desconto, p.vl_desc_max, p.id_produto, pp.vl_unidade_original," +
                            " pp.qtde_pedido_complementar, pp.in_tabela_preco, pp.id_promocao, p.in_venda_fracionada, p.in_controle_quantidade, p.qtd_unidade_multiplo, pp.vl_icms_subst," +
                            " pp.vl_peso_bruto, pp.vl_ipi, pp.vl_acrescimo_adicional from tb_pedido_produto pp inner" +
                            " join tb_produto p on (p.id_produto_local = pp.id_produto_local)" +
                            " where id_pedido_produto = ? ",
                    new String[]{String.valueOf(idPedidoProduto)});
            if (cursor.moveToFirst()) {

                pp.setIdPedidoProduto(cursor.getInt(0));
                pp.setIdPedido(cursor.getInt(1));
                pp.setIdProdutoLocal(cursor.getInt(2));
                pp.setDsDescricaoComercial(cursor.getString(3));
                pp.setQtde(cursor.getDouble(4));
                pp.setUnidade(cursor.getString(5));
                pp.setVlUnidade(cursor.getDouble(6));
                pp.setVlDesconto(cursor.getDouble(7));
                pp.setVlDescontoMax(cursor.getDouble(8));
                pp.setIdProduto(cursor.getInt(9));
                pp.setVlUnidadeOriginal(cursor.getDouble(10));
                pp.setQtdePedidoComplementar(cursor.getDouble(11));
                pp.setInTabelaPreco(cursor.getString(12));
                pp.setIdPromocao(cursor.getInt(13));
                pp.setInVendaFracionada(cursor.getString(14));
                pp.setInControleQuantidade(cursor.getString(15));
                pp.setQtdUnidadeMultiplo(cursor.getDouble(16));
                pp.setVlIcmsSubst(cursor.getDouble(17));
                pp.setVlPesoBruto(cursor.getDouble(18));
                pp.setVlIpi(cursor.getDouble(19));
                pp.setVlAcrescimoAdicional(cursor.getDouble(20));

            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return pp;
    }

    /**
     * Records a sync response. It marks the order synchronized and stores the system order number,
     * the complementary order number and the external situation, then stamps dt_sincronizado.
     */
    public void atualizarPedido(int idPedido, DadosRetornoPedido dadosRetornoPedido) throws Exception {
        try {
            ProdutoDAO produtoDAO = new ProdutoDAO(context, empresa, con);

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("in_sincronizado", "S");
            cvPedido.put("nr_pedido_sistema", dadosRetornoPedido.getNrPedido());
            cvPedido.put("nr_pedido_complementar_sistema", dadosRetornoPedido.getNrPedidoComplementar());
            cvPedido.put("ds_situacao_pedido_externo", dadosRetornoPedido.getInStatus());
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});
            // datetime('now','localtime') yields the device's local time in SQLite's
            // year-month-day format, which obterPedido converts for display.
            con.execSQL("update tb_pedido set dt_sincronizado = (datetime('now','localtime')) where id_pedido = " + idPedido);


            // For each product in the complementary response, the remote product id is mapped to
            // the local one and its quantity is written to the matching line. values is reused,
            // with only index 1 changing per product. A product with no matching line updates no
            // row.
            if (dadosRetornoPedido.getDadosRetornoPedidoProdutoComplementars() != null && dadosRetornoPedido.getDadosRetornoPedidoProdutoComplementars().size() > 0) {
                String[] values = new String[2];
                values[0] = String.valueOf(idPedido);

                for (int i = 0; i < dadosRetornoPedido.getDadosRetornoPedidoProdutoComplementars().size(); i++) {
                    DadosRetornoPedidoProdutoComplementar dadosRetornoPedidoProdutoComplementar = dadosRetornoPedido.getDadosRetornoPedidoProdutoComplementars().get(i);
                    values[1] = String.valueOf(produtoDAO.obterIdProdutoLocal(dadosRetornoPedidoProdutoComplementar.getIdProduto()));

                    ContentValues cvPedidoProduto = new ContentValues();
                    cvPedidoProduto.put("qtde_pedido_complementar", dadosRetornoPedidoProdutoComplementar.getQtde());

                    con.update("tb_pedido_produto", cvPedidoProduto, "id_pedido = ? and id_produto_local = ?", values);
                }
            }

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Writes only the three location columns from pedido; every other field is ignored.
     */
    public void atualizarInformacoesLocalizacaoPedido(Pedido pedido) throws Exception {
        try {

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("latitude", pedido.getLatitude());
            cvPedido.put("longitude", pedido.getLongitude());
            cvPedido.put("precisao", pedido.getPrecisao());

            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(pedido.getIdPedido())});

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Returns whether the line row was updated; totals are recomputed either way. qtde and vl_ipi
     * are written for every line. Price, discount and price-table flag are written only for
     * non-promotion lines, so promotion lines keep their promotional discount. A price of -1
     * leaves the stored price unchanged.
     */
    public boolean alterarPedidoProduto(PedidoProduto pp) throws Exception {

        try {

            if (pp.getVlUnidade() == 0 && pp.getIdPromocao() == 0) {
                throw new Exception("O valor do produto deve ser maior que 0 (zero).");
            }

            ContentValues cvPedidoProduto = new ContentValues();
            cvPedidoProduto.put("qtde", pp.getQtde());

            if (pp.getIdPromocao() == 0) {
                if (pp.getVlUnidade() != -1) {
                    cvPedidoProduto.put("vl_unidade", pp.getVlUnidade());
                }
                cvPedidoProduto.put("vl_desconto", pp.getVlDesconto());
                cvPedidoProduto.put("in_tabela_preco", pp.getInTabelaPreco());
            }

            cvPedidoProduto.put("vl_ipi", pp.getVlIpi());

            boolean ok = con.update("tb_pedido_produto", cvPedidoProduto, "id_pedido_produto = ?", new String[]{String.valueOf(pp.getIdPedidoProduto())}) > 0;

            calcularVLICMSSubstituto(pp.getIdPedido());
            atualizaVlPesoPedido(pp.getIdPedido());
            if ("S".equals(empresa.getInInservivelAtivo())) {
                atualizaQtdeInservivelPedido(pp.getIdPedido());
            }

            return ok;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Net value minus the value at original prices; a negative result means the order sells below
     * the original prices. Example: qtde 2 at 10 with 10% off and original 10 gives 18 − 20 = −2.
     */
    public double obterVariacaoPedidoFlex(int idPedido) throws Exception {

        try {
            double variacao = 0;

            Cursor cursor = con.rawQuery("select sum((qtde * vl_unidade) - ( ((qtde * vl_unidade) * vl_desconto) / 100 )) as vl_pedido, sum(qtde * vl_unidade_original) as vl_pedido_original from tb_pedido_produto where id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});

            if (cursor.moveToFirst()) {
                // valor líquido menos valor original
                variacao = cursor.getDouble(0) - cursor.getDouble(1);
            }
            cursor.close();

            return variacao;

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Returns the smallest vl_desc_max among the order's products, that is, the tightest cap
     * across its lines.
     */
    public double obterValorDescontoMaxPermitido(int idPedido) throws Exception {
        try {
            double vlDesconto = 0;

            Cursor cursor = con.rawQuery("select min(p.vl_desc_max) as vl_desconto from tb_pedido_produto pp inner join tb_produto p on (p.id_produto_local = pp.id_produto_local) where id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});
            if (cursor.moveToFirst()) {
                vlDesconto = cursor.getDouble(0);
            }
            cursor.close();

            return vlDesconto;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Applies one percentage to every non-promotion line and marks those lines as not from the
     * price table. Only ICMS-ST is recomputed, since weight and scrap depend on quantities and
     * weights, not on discounts.
     */
    public void atualizarDescontoProdutosPedido(int idPedido, double descontoPercentual) throws Exception {
        try {

            ContentValues values = new ContentValues();
            values.put("vl_desconto", descontoPercentual);
            values.put("in_tabela_preco", "N");

            // Promotion lines keep their discount, because it encodes the promotional price.
            con.update("tb_pedido_produto", values, "id_pedido = ? and id_promocao = 0", new String[]{String.valueOf(
                    idPedido)});

            calcularVLICMSSubstituto(idPedido);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sum of the per-line surcharges of the order.
     */
    public double obterValorAcrescimoProdutosPedido(int idPedido) throws Exception {
        try {
            double vlAcrescimo = 0;

            Cursor cursor = con.rawQuery("select sum(vl_acrescimo_adicional) as vl_acrescimo_adicional from tb_pedido_produto where id_pedido = ? ", new String[]{String.valueOf(
                    idPedido)});
            if (cursor.moveToFirst()) {
                vlAcrescimo = cursor.getDouble(0);
            }
            cursor.close();

            return vlAcrescimo;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sets one line's surcharge to the product of the two arguments; for example, 200 and 0.05
     * store 10. The line is matched by order and local product id, a pair adicionarProduto keeps
     * unique per order.
     */
    public void atualizarAcrescimoProdutosPedido(int idPedido, int idProdutoLocal, double valorAAcrescentar, double acrescimoPercentual) throws Exception {
        try {
            con.execSQL("update tb_pedido_produto set vl_acrescimo_adicional = " + (valorAAcrescentar * acrescimoPercentual) + " where id_pedido = " + idPedido + " and id_produto_local = " + idProdutoLocal);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Clears the surcharge of every line of the order.
     */
    public void zerarAcrescimoProdutosPedido(int idPedido) throws Exception {
        try {
            con.execSQL("update tb_pedido_produto set vl_acrescimo_adicional = 0 where id_pedido = " + idPedido);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Writes only ds_observacao; the internal observation is left alone.
     */
    public void alterarObservacao(Pedido pedido) throws Exception {
        try {

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("ds_observacao", pedido.getDsObservacao());

            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(pedido.getIdPedido())});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Writes only ds_observacao_interna; the customer observation is left alone.
     */
    public void alterarObservacaoInterna(Pedido pedido) throws Exception {
        try {

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("ds_observacao_interna", pedido.getDsObservacaoInterna());

            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(pedido.getIdPedido())});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs ListaPedidoProdutosAdicionadosAsyncTask and blocks on get() until it finishes, so the
     * calling thread waits for the result.
     */
    public ArrayList<PedidoProduto> obterListaProdutosAdicionados(int idPedido) throws Exception {
        return new ListaPedidoProdutosAdicionadosAsyncTask(context, empresa, idPedido, con).execute().get();
    }

    @Override
    public void onLocation(Location location) {
        // The fix time is formatted as day/month/year hours:minutes:seconds, and a received fix is
        // marked GPS-active.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Localizacao localizacao = new Localizacao();
        if (location != null) {
            try {
                localizacao.setLatitude(location.getLatitude());
                localizacao.setLongitude(location.getLongitude());
                localizacao.setPrecisao(location.getAccuracy());
                localizacao.setData(sdf.format(location.getTime()));
                localizacao.setProvider(location.getProvider());
                localizacao.setGpsAtivo(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new order for the same client and delivery address and returns its id, or 0 when
     * criarPedido returns 0. Only ds_observacao and the lines of active products are copied; the
     * internal observation, payments and delivery date are not.
     */
    public int copiarPedido(int idPedido, Localizacao localizacao) throws Exception {
        try {

            ClienteDAO clienteDAO = new ClienteDAO(context, empresa, con);
            ProdutoDAO produtoDAO = new ProdutoDAO(this.context, empresa, con);

            Pedido pedido = obterPedido(idPedido);
            ArrayList<PedidoProduto> lista = obterProdutosPedido(idPedido);

            Cliente cliente = clienteDAO.obterCliente(pedido.getIdEntidadeLocal());
            // The copy uses the source order's address rather than whichever address the client
            // record carries.
            cliente.setIdEnderecoLocal(pedido.getIdEnderecoLocal());

            // Iniciar o pedido
            int idNovoPedido = criarPedido(cliente, localizacao);
            // Stops without copying lines when no new order was created.
            if (idNovoPedido == 0) {
                return 0;
            }

            Pedido novoPedido = obterPedido(idNovoPedido);
            // The new order is loaded so its sale type can be read below, and so
            // alterarObservacao, which writes only that column, can carry the copied observation.
            novoPedido.setDsObservacao(pedido.getDsObservacao());
            alterarObservacao(novoPedido);

            PedidoProduto pedidoProduto;
            Produto produto;
            for (int i = 0; i < lista.size(); i++) {

                pedidoProduto = lista.get(i);
                // The product is read for the source client, with sale-type A prices when the new
                // order is of type A.
                produto = produtoDAO.obterProduto(pedidoProduto.getIdProdutoLocal(), pedido.getIdEntidadeLocal(), "A".equals(novoPedido.getInTipoVenda()), false);

                if ("S".equals(produto.getInAtivo())) {
                    // Inactive products are skipped. A product with a current table discount
                    // brings that discount and the price-table flag; otherwise the source line's
                    // manual discount is kept.
                    adicionarProduto(idNovoPedido, pedidoProduto.getQtde(), produto, pedidoProduto.getVlUnidade(), (produto.getVlDesconto() > 0 ? produto.getVlDesconto() : pedidoProduto.getVlDesconto()), (produto.getVlDesconto() > 0 ? true : false));
                }
            }

            // Prices are then refreshed to current values, so the prices copied from the source
            // lines do not survive.
            atualizaVlUnidadeProduto(idNovoPedido);

            atualizaVlPesoPedido(idNovoPedido);
            if ("S".equals(empresa.getInInservivelAtivo())) {
                atualizaQtdeInservivelPedido(idNovoPedido);
            }
            return idNovoPedido;

        } catch (Exception e) {
            throw e;
        }

    }

    //Atualiza o valor dos produtos com os valores atuais
    public void atualizaVlUnidadeProduto(int idPedido) throws Exception {
        // Refreshes the lines of an open order to the product's current price, original price and
        // promotion, and reconciles discounts. Closed or cancelled orders are left unchanged.
        try {
            ProdutoDAO produtoDAO = new ProdutoDAO(this.context, empresa, con);
            Pedido pedido = obterPedido(idPedido);
            Produto produto;
            PedidoProduto pedidoProduto;

            if ("ABERTO".equals(pedido.getInStatus())) {
                ArrayList<PedidoProduto> pedidoProdutoArrayList = obterListaProdutosAdicionados(idPedido);
                if (pedidoProdutoArrayList != null && pedidoProdutoArrayList.size() > 0) {
                    for (int i = 0; i < pedidoProdutoArrayList.size(); i++) {
                        produto = produtoDAO.obterProduto(pedidoProdutoArrayList.get(i).getIdProdutoLocal(), pedido.getIdEntidadeLocal(), "A".equals(pedido.getInTipoVenda()), false);
                        pedidoProduto = pedidoProdutoArrayList.get(i);

                        ContentValues CVi = new ContentValues();
                        CVi.put("vl_unidade", produto.getVlUnidade());
                        CVi.put("vl_unidade_original", produto.getVlUnidade());
                        CVi.put("id_promocao", produto.getIdPromocao());

                        // A price-table line keeps flag S only while its product still has a table
                        // discount, and its discount becomes the product's. A manual line becomes
                        // a price-table line when the product now has a table discount; otherwise
                        // a former promotion line gets 0 and other manual discounts stay. Example:
                        // a price-table line at 5% whose product now has 0 becomes flag N with
                        // discount 0.
                        if ("S".equals(pedidoProduto.getInTabelaPreco())) {
                            if (produto.getVlDesconto() == 0) {
                                CVi.put("in_tabela_preco", "N");
                            }
                            CVi.put("vl_desconto", produto.getVlDesconto());
                        } else {
                            if (produto.getVlDesconto() > 0) {
                                CVi.put("in_tabela_preco", "S");
                                CVi.put("vl_desconto", produto.getVlDesconto());
                            } else {
                                if (pedidoProduto.getIdPromocao() > 0) {
                                    CVi.put("vl_desconto", 0);
                                }
                            }
                        }

                        con.update("tb_pedido_produto", CVi, "id_pedido_produto = ?", new String[]{String.valueOf(
                                pedidoProdutoArrayList.get(i).getIdPedidoProduto())});

                        // ICMS-ST is recomputed for the whole order after each line's update.
                        calcularVLICMSSubstituto(idPedido);
                    }
                }

                if (pedido.getInTipoVenda().equals(empresa.getInTipoVendaFuncionario())) {
                    ContentValues cvPedido = new ContentValues();
                    cvPedido.put("in_tipo_venda", empresa.getInTipoVendaFuncionario());
                    con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});
                }
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * True when any line of the order came from the price table.
     */
    public boolean existeProdutoTabelaPreco(int idPedido) throws Exception {
        try {
            Cursor cursor = con.rawQuery("select 1 from tb_pedido_produto where id_pedido = ? and in_tabela_preco = 'S'", new String[]{String.valueOf(
                    idPedido)});
            boolean existe = cursor.moveToFirst();
            cursor.close();
            return existe;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * True when any line of the order is a promotion.
     */
    public boolean existeProdutoPromocao(int idPedido) throws Exception {
        try {
            Cursor cursor = con.rawQuery("select 1 from tb_pedido_produto where id_pedido = ? and id_promocao > 0", new String[]{String.valueOf(
                    idPedido)});
            boolean existe = cursor.moveToFirst();
            cursor.close();
            return existe;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Company-wide: true when any order of this company has a complementary order number.
     */
    public boolean existePedidoAtendParcial() throws Exception {
        try {
            Cursor cursor = con.rawQuery("select 1 from tb_pedido where id_empresa_local = ? and nr_pedido_complementar_sistema > 0 limit 1", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
            boolean existe = cursor.moveToFirst();
            cursor.close();
            return existe;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Caps a line's discount percentage so its money value does not exceed the seller's remaining
     * monthly allowance. Returns the percentage unchanged when it is 0 or the company does not
     * enforce a monthly limit. When idPedidoProdutoAIncrementar is non-zero, the order is not
     * excluded from the used total. Otherwise the whole order is excluded, unless
     * idPedidoProdutoAIgnorar names a line, which takes precedence in obterDescontoPedidos.
     */
    public double verificarDescontoVendedor(int idPedido, int idPedidoProdutoAIncrementar, int idPedidoProdutoAIgnorar, double percentual, double precoUnitario, double qtde) throws Exception {
        try {

            if (percentual > 0 && "S".equals(empresa.getInLimiteMensalDescontoVendedor())) {

                // The line total is rounded to the company's decimals and its discount to cents,
                // the same rounding obterDescontoPedidos applies to stored lines, so both sides of
                // the comparison match.
                double vlDescontoPermitido = Util.arredondarValor(obterVlDescontoMensalPermitidoVendedor((idPedidoProdutoAIncrementar != 0 ? 0 : idPedido), idPedidoProdutoAIgnorar), 4);

                double vlTotalProdutoProcessando = Util.arredondarValor((precoUnitario * qtde), empresa.getQtdeCasasDecimaisValor());
                double vlDescontoProdutoProcessando = Util.arredondarValor((percentual / 100 * vlTotalProdutoProcessando), 2);

                if (vlDescontoProdutoProcessando > vlDescontoPermitido) {
                    // Example: allowance 50, price 20 and qtde 10 give a total of 200. A 30%
                    // discount is 60, above 50, so the percentage becomes 50 / 200 × 100 = 25.
                    percentual = Util.arredondarValor((vlDescontoPermitido / vlTotalProdutoProcessando * 100), 4);
                }

            }

            return percentual;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Order-level version: the base is the gross value from obterValorPedido, and this order's own
     * line discounts are excluded from the used total. Example: allowance 40 and gross 500 with
     * 10% give 50, so the result is 8.
     */
    public double verificarDescontoVendedor(int idPedido, double percentual) throws Exception {
        try {

            if (percentual > 0 && "S".equals(empresa.getInLimiteMensalDescontoVendedor())) {

                // Here the allowance is rounded to cents rather than to 4 decimals.
                double vlDescontoPermitido = Util.arredondarValor(obterVlDescontoMensalPermitidoVendedor(idPedido, 0), 2);

                double vlTotalPedido = obterValorPedido(idPedido);
                double vlDescontoPedido = Util.arredondarValor((percentual / 100 * vlTotalPedido), 2);

                if (vlDescontoPedido > vlDescontoPermitido) {
                    percentual = Util.arredondarValor((vlDescontoPermitido / vlTotalPedido * 100), 4);
                }
            }
            return percentual;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same as the three-argument form, with no list of orders to ignore.
     */
    public double obterVlDescontoMensalPermitidoVendedor(int idPedidoEsquecer, int idPedidoProdutoEsquecer) throws Exception {
        return obterVlDescontoMensalPermitidoVendedor(idPedidoEsquecer, idPedidoProdutoEsquecer, null);
    }

    /**
     * The remaining allowance is the company's monthly limit minus the discounts already counted,
     * floored at 0 and rounded to cents. A limit of 0 or less skips the query and yields 0.
     * Example: limit 1000 with 1200 used gives 0; with 300 used it gives 700.
     */
    public double obterVlDescontoMensalPermitidoVendedor(int idPedidoEsquecer, int idPedidoProdutoEsquecer,
                                                         ArrayList<Integer> idsPedidosIgnorar) throws Exception {
        //Obter valor máximo permitido

        double vlDescontoPermitido = empresa.getVlLimiteDescontoMensal();
        if (vlDescontoPermitido > 0) {
            try {
                vlDescontoPermitido = vlDescontoPermitido - obterDescontoPedidos(idPedidoEsquecer, idPedidoProdutoEsquecer, idsPedidosIgnorar);
            } catch (Exception e) {
                throw e;
            }
        }

        return Util.arredondarValor((vlDescontoPermitido < 0 ? 0 : vlDescontoPermitido), 2);
    }

    /**
     * Sums money discounts on non-promotion lines of this company's orders. It counts orders that
     * are open, closed but unsynchronized, or synchronized this calendar month with external
     * status null, CANCELADO or ORCAMENTO. At most one exclusion applies, chosen in this order: a
     * line id, an order id, a list of order ids.
     */
    public double obterDescontoPedidos(int idPedidoEsquecer, int idPedidoProdutoEsquecer, ArrayList<Integer> idPedidosEsquecer) throws Exception {

        double totalDescontos = 0;

        try {

            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            // cal1 is the first day of this month. cal2 goes to the first of next month and back
            // one day, which is the last day of this month; in a 30-day month that is the 30th.
            cal1.set(Calendar.DAY_OF_MONTH, 1);
            cal2.set(Calendar.DAY_OF_MONTH, 1);
            cal2.add(Calendar.MONTH, 1);
            cal2.add(Calendar.DATE, -1);

            String strWhere = "";

            // The fourth argument exists only for a single line or order exclusion. The list form
            // is written into the SQL as literal numbers and needs no argument.
            String[] strArgs = new String[(idPedidoProdutoEsquecer > 0 || idPedidoEsquecer > 0 ? 4 : 3)];
            strArgs[0] = String.valueOf(empresa.getIdEmpresaLocal());
            strArgs[1] = Data.DMYToYMD(Data.calendarToString(cal1));
            strArgs[2] = Data.DMYToYMD(Data.calendarToString(cal2));
            if (idPedidoProdutoEsquecer > 0) {

                strWhere = "and pp.id_pedido_produto <> ? ";
                strArgs[3] = String.valueOf(idPedidoProdutoEsquecer);

            } else if (idPedidoEsquecer > 0) {

                strWhere = "and p.id_pedido <> ? ";
                strArgs[3] = String.valueOf(idPedidoEsquecer);

            } else if (idPedidosEsquecer != null && idPedidosEsquecer.size() > 0) {
                strWhere = "and p.id_pedido not in (";
                for (int i = 0; i < idPedidosEsquecer.size(); i++) {

                    if (i > 0) {
                        strWhere += ",";
                    }

                    strWhere += idPedidosEsquecer.get(i);
                }
                strWhere += ")";
            }

            // Promotion lines are never counted against the limit.
            Cursor c = con.rawQuery("select pp.vl_unidade * pp.qtde as vl_bruto, pp.vl_desconto " +
                    " from tb_pedido p inner join tb_pedido_produto pp on (pp.id_pedido = p.id_pedido) where pp.id_promocao = 0 and p.id_empresa_local = ? and (in_status = 'ABERTO' or (in_status = 'FECHADO' and in_sincronizado = 'N' ) or (in_status = 'FECHADO' and in_sincronizado = 'S' and date(dt_sincronizado) between date(?) and date(?) and (in_status_externo is null or in_status_externo in ('CANCELADO', 'ORCAMENTO')))) " + strWhere, strArgs);
            if (c.moveToFirst()) {
                double valorTotal = 0;
                double descontoAtual = 0;
                do {
                    valorTotal = Util.arredondarValor(c.getDouble(0), empresa.getQtdeCasasDecimaisValor());
                    // Works out to the line discount rounded to cents; for example, gross 80 at
                    // 12.5% adds 10.00.
                    descontoAtual = Util.arredondarValor(valorTotal - (valorTotal - Util.arredondarValor((c.getDouble(1) * valorTotal / 100), 2)), 2);
                    totalDescontos += descontoAtual;
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            throw e;
        }

        return Util.arredondarValor(totalDescontos, 2);

    }

    /**
     * Returns this order's money discount on non-promotion lines plus its scrap discount, rounded
     * to cents. The scrap part sits inside the row check, so it is added only when at least one
     * non-promotion line exists.
     */
    public double obterDescontoPedido(int idPedido) throws Exception {

        double totalDescontos = 0;

        Cursor c = con.rawQuery("select  (vl_unidade * qtde) as vl_bruto, vl_desconto " +
                " from tb_pedido_produto where id_pedido = ? and id_promocao = 0", new String[]{String.valueOf(idPedido)});
        if (c.moveToFirst()) {
            double valorTotal = 0;
            double descontoAtual = 0;
            do {
                valorTotal = Util.arredondarValor(c.getDouble(0), empresa.getQtdeCasasDecimaisValor());
                // The order's scrap discount is added once, after the lines.
                descontoAtual = valorTotal - (valorTotal - Util.arredondarValor((c.getDouble(1) * valorTotal / 100), 2));
                totalDescontos += descontoAtual;
            } while (c.moveToNext());
            totalDescontos += obterVlDescontoInservivel(idPedido);
        }
        c.close();

        return Util.arredondarValor(totalDescontos, 2);

    }

    /**
     * Reopens an order inside one transaction. It sets status ABERTO, clears the delivery date,
     * optionally zeroes manual discounts and deletes payment rows, then recomputes totals.
     * endTransaction in finally commits only when setTransactionSuccessful was reached, so an
     * error in any step undoes the status change too.
     */
    public void renegociarPedido(int idPedido, boolean zerarDesconto) throws Exception {
        con.beginTransaction();
        try {

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("in_status", "ABERTO");
            cvPedido.putNull("dt_previsao_entrega");
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});

            if (zerarDesconto) {

                ContentValues cv = new ContentValues();
                cv.put("vl_desconto", 0.0);
                con.update("tb_pedido_produto", cv, "id_pedido = ? and id_promocao = 0", new String[]{String.valueOf(
                        idPedido)});

                // Payment rows are deleted only together with the discounts; without zerarDesconto
                // they stay.
                con.delete("tb_pedido_modalidade_pagamento", "id_pedido = ?", new String[]{String.valueOf(idPedido)});
            }

            // The recomputation runs inside the transaction on the same connection, so it already
            // sees the zeroed discounts.
            calcularVLICMSSubstituto(idPedido);
            atualizaVlPesoPedido(idPedido);
            if ("S".equals(empresa.getInInservivelAtivo())) {
                atualizaQtdeInservivelPedido(idPedido);
            }

            con.setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            con.endTransaction();
        }

    }

    /**
     * Returns one entry per distinct pair of client name and fantasy name with orders in this
     * company, sorted by name. Each entry is "- " plus the name and, when a fantasy name exists, a
     * line break and the fantasy name in parentheses. buscarPedidos strips the prefix and the line
     * break again.
     */
    public ArrayList<String> obterListaClientesPedidoAutocomplete() throws Exception {

        ArrayList<String> lista = new ArrayList<String>();

        try {
            Cursor c = con.rawQuery("select e.nm_entidade, e.nm_fantasia from tb_pedido p inner join tb_entidade e on (e.id_entidade_local = p.id_entidade_local)" +
                    " where p.id_empresa_local = ?" +
                    " group by e.nm_entidade, e.nm_fantasia order by e.nm_entidade", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
            if (c.moveToFirst()) {
                do {
                    String html = "- " + c.getString(0);
                    if (Util.ifNull(c.getString(1)).trim().length() > 0) {
                        html += "<br>" + " (" + c.getString(1) + ")";
                    }
                    // Html.fromHtml turns the <br> into a newline in the resulting plain string.
                    lista.add(Html.fromHtml(html).toString());
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            throw e;
        }

        return lista;
    }

    /**
     * Uses the same date rule as fecharPedido and also replaces ds_observacao, but leaves the
     * status unchanged and affects only open orders.
     */
    public void atualizaDataEntregaPedido(Pedido pedido, String dataEntrega, String dsObservacao) throws Exception {
        try {

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("dt_previsao_entrega", Util.DMYToYMD(dataEntrega.trim().length() == 0 ? Data.calendarToString(java.util.GregorianCalendar.getInstance()) : dataEntrega));
            cvPedido.put("ds_observacao", dsObservacao);
            con.update("tb_pedido", cvPedido, "in_status = 'ABERTO' and id_pedido = ?", new String[]{String.valueOf(
                    pedido.getIdPedido())});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The id is compared with id_modalidade_pagamento of the payment method joined through
     * id_modalidade_pagamento_local, which adicionarModalidade writes.
     */
    public boolean modalidadeAdicionadaPedido(int idPedido, int idModalidadePagamento) throws Exception {
        boolean adicionada = true;

        Cursor cursor = con.rawQuery("select 1 from tb_pedido_modalidade_pagamento pmp inner join tb_modalidade_pagamento mp on (mp.id_modalidade_pagamento_local = pmp.id_modalidade_pagamento_local) where pmp.id_pedido = ? and mp.id_modalidade_pagamento = ?", new String[]{String.valueOf(
                idPedido), String.valueOf(
                idModalidadePagamento)});
        adicionada = cursor.moveToFirst();
        cursor.close();

        return adicionada;
    }

    /**
     * Sum of the payment amounts entered for the order; interest is not added.
     */
    public double obterValorTotalModalidade(int idPedido) throws Exception {
        double vl = 0;

        Cursor c = con.rawQuery("select sum(vl_valor) as valor from tb_pedido_modalidade_pagamento where id_pedido = ?", new String[]{String.valueOf(
                idPedido)});
        if (c.moveToFirst()) {
            vl = c.getDouble(0);
        }
        c.close();

        return vl;
    }

    /**
     * Returns payment rows ordered by method description and then local method id, each reloaded
     * through obterPedidoModalidadePagamento.
     */
    public ArrayList<ModalidadePagamento> obterListaPedidoModalidadePagamento(int idPedido) throws Exception {
        ArrayList<ModalidadePagamento> lista = new ArrayList<ModalidadePagamento>();
        try {

            Cursor c = con.rawQuery("select pmp.id_pedido_modalidade_pagamento" +
                    " from tb_pedido_modalidade_pagamento pmp" +
                    " inner join tb_modalidade_pagamento mp on" +
                    " (mp.id_modalidade_pagamento_local = pmp.id_modalidade_pagamento_local)" +
                    " where pmp.id_pedido = ? order by mp.ds_modalidade_pagamento, mp.id_modalidade_pagamento_local", new String[]{String.valueOf(idPedido)});
            if (c.moveToFirst()) {
                do {
                    ModalidadePagamento pedidoModalidadePagamento = obterPedidoModalidadePagamento(c.getInt(0));
                    lista.add(pedidoModalidadePagamento);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            throw e;
        }
        return lista;
    }

    /**
     * Fills both the local and the server method id from the join. An unknown id returns an empty
     * ModalidadePagamento.
     */
    public ModalidadePagamento obterPedidoModalidadePagamento(int idPedidoModalidadePagamento) throws Exception {
        ModalidadePagamento mp = new ModalidadePagamento();

        try {
            Cursor cursor = con.rawQuery("select pmp.id_pedido_modalidade_pagamento, pmp.id_modalidade_pagamento_local, mp.id_modalidade_pagamento," +
                    " pmp.vl_juros, pmp.vl_valor, mp.ds_modalidade_pagamento from tb_pedido_modalidade_pagamento pmp" +
                    " inner join tb_modalidade_pagamento mp on (mp.id_modalidade_pagamento_local = pmp.id_modalidade_pagamento_local)" +
                    " where pmp.id_pedido_modalidade_pagamento = ? ", new String[]{String.valueOf(idPedidoModalidadePagamento)});
            if (cursor.moveToFirst()) {

                mp.setIdPedidoModalidadePagamento(cursor.getInt(0));
                mp.setIdModalidadePagamentoLocal(cursor.getInt(1));
                mp.setIdModalidadePagamento(cursor.getInt(2));
                mp.setVlJuros(cursor.getDouble(3));
                mp.setVlValor(cursor.getDouble(4));
                mp.setDsModalidadePagamento(cursor.getString(5));
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }
        return mp;
    }

    //Calcula o ICMS ST de cada produto e o total do pedido
    public void calcularVLICMSSubstituto(int idPedido) throws Exception {
        // Recalculates and stores the ICMS-ST of each loaded line and writes their sum to the
        // order. When the company does not count ST, or the client is ST-exempt, the header gets 0
        // and line values stay as they were. Each line uses its stored price, quantity and
        // discount.
        try {
            ProdutoDAO produtoDAO = new ProdutoDAO(this.context, empresa, this.con);
            Pedido pedido = obterPedido(idPedido);
            double vlICMSSubsPedido = 0;
            double vlICMSSubsProduto = 0;

            // Uses the same gate as calcularVLICMSSubstitutoProduto, checked here so a closed gate
            // writes 0 to the header without loading any product.
            if ("S".equals(empresa.getInConsiderarIcmsstFinanceiroPedido()) && !"S".equals(pedido.getCliente().getInIsentoSubstituicaoTributaria())) {

                ArrayList<PedidoProduto> listaProdutos = pedido.getPedidoProdutos();
                if (listaProdutos != null && listaProdutos.size() > 0) {

                    for (PedidoProduto pp : listaProdutos) {

                        // The product is read with client id 0, with sale-type A prices when the
                        // order is of type A.
                        Produto produto = produtoDAO.obterProduto(pp.getIdProdutoLocal(), 0, "A".equals(pedido.getInTipoVenda()), false);

                        vlICMSSubsProduto = calcularVLICMSSubstitutoProduto(pedido, produto, pp.getVlUnidade(), pp.getQtde(), pp.getVlDesconto());

                        ContentValues cvPedidoProduto = new ContentValues();
                        cvPedidoProduto.put("vl_icms_subst", vlICMSSubsProduto);
                        con.update("tb_pedido_produto", cvPedidoProduto, "id_pedido_produto = ?", new String[]{String.valueOf(pp.getIdPedidoProduto())});

                        vlICMSSubsPedido += vlICMSSubsProduto;
                    }
                }
            }

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("vl_icms_subst", vlICMSSubsPedido);
            // The header is written on every call, with 0 when the gate is closed or the order has
            // no lines.
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * ICMS-ST for one line; returns 0 unless the company counts ST in the order total and
     * the client is not ST-exempt, and also 0 when the normalized CST is neither 10 nor 201. The
     * result is rounded to 2 decimals.
     */
    public double calcularVLICMSSubstitutoProduto(Pedido pedido, Produto produto, double vlUnidade, double qtde, double percDescontoProduto) throws Exception {
        double vlICMSSubst = 0;

        try {

            if ("S".equals(empresa.getInConsiderarIcmsstFinanceiroPedido()) && !"S".equals(pedido.getCliente().getInIsentoSubstituicaoTributaria())) {

                boolean valorIPIBase = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcms());
                boolean valorIPIBaseSub = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcmsSt());


                boolean valorIsento = "S".equals(pedido.getCliente().getInIsentoInscEst());

                // Starts as the product's own ICMS rate; only interstate sales replace it.
                double aliquotaICMS = produto.getVlAliquotaIcms();
                double pcMva = 0.0;

                // dsCst must have at least one character. The first character is the origin digit
                // and the trimmed rest is the CST code; for example, "010" gives origin "0" and
                // code "10", and "060" is then handled as "10".
                String confirmaCST = produto.getDsCst().substring(0, 1);
                String cst = produto.getDsCst().substring(1).trim();

                if ("60".equals(cst)) {
                    cst = "10";
                } else if ("500".equals(cst)) {
                    cst = "201";
                }

                double aliquotaFinal = 0;

                double baseCalculoFinal = 0;

                double valorIcmsProprio = 0;


                if ("10".equals(cst) || "201".equals(cst)) {

                    // Interstate sales replace the product's own rate; within the company's state
                    // it is kept.
                    if (!empresa.getCdUF().equals(pedido.getEndereco().getCdUf())) {

                        // Origin 1, 2, 3 or 8 gives 4%. Otherwise the rate is 7% when the company
                        // is in RS, SC, PR, SP, MG or RJ and the destination is not, and 12% in
                        // all other cases. Example: a company in SP with origin 0 gets 7 for a
                        // destination in BA and 12 for MG.
                        if ((!"1".equals(confirmaCST) && !"2".equals(confirmaCST) && !"3".equals(confirmaCST) && !"8".equals(confirmaCST)) || empresa.getCdUF().equals(pedido.getEndereco().getCdUf())) {

                            if ((empresa.getCdUF().equals("RS") || empresa.getCdUF().equals("SC") || empresa.getCdUF().equals("PR") ||
                                    empresa.getCdUF().equals("SP") || empresa.getCdUF().equals("MG") || empresa.getCdUF().equals("RJ")) &&
                                    !(pedido.getEndereco().getCdUf().equals("RS") || pedido.getEndereco().getCdUf().equals("SC") || pedido.getEndereco().getCdUf().equals("PR") ||
                                            pedido.getEndereco().getCdUf().equals("SP") || pedido.getEndereco().getCdUf().equals("MG") || pedido.getEndereco().getCdUf().equals("RJ"))) {
                                aliquotaICMS = 7.0;
                            } else {
                                aliquotaICMS = 12.0;
                            }
                        } else {
                            aliquotaICMS = 4.0;
                        }

                    }

                    // Products with any of these four flags take the MVA matching the interstate
                    // rate, or mvaDe for any other rate. Without them and with portaria flag N,
                    // only CONSUMO clients get mvaDe; otherwise the MVA stays 0.
                    if("S".equals(produto.getInPortaria6482011())
                            || "S".equals(produto.getTemProtocoloIcms84Produto())
                            || "S".equals(produto.getTemProtocoloIcms85Produto())
                            || "S".equals(produto.getTemProtocoloIcms130Produto())) {

                        if (aliquotaICMS == 12.0) {
                            pcMva = produto.getMvaFe12();
                        } else if (aliquotaICMS == 7.0) {
                            pcMva = produto.getMvaFe7();
                        } else if (aliquotaICMS == 4.0) {
                            pcMva = produto.getMvaFe4();
                        } else {
                            pcMva = produto.getMvaDe();
                        }
                    } else if (produto.getInPortaria6482011().equals("N")) {
                        if ("CONSUMO".equals(pedido.getCliente().getTpCalculoSt())) {
                            pcMva = produto.getMvaDe();
                        }
                    }

                    // The caller's price and discount apply when the product has no table
                    // discount; otherwise the product's own price and table discount are used. The
                    // price is rounded to the company's decimals, and the discount to cents.
                    double vlPrecoVenda = (vlUnidade > 0 && produto.getVlDesconto() == 0) ? vlUnidade : produto.getVlUnidade();

                    vlPrecoVenda = Util.arredondarValor(vlPrecoVenda, empresa.getQtdeCasasDecimaisValor());
                    double desconto = (percDescontoProduto > 0 && produto.getVlDesconto() == 0) ? percDescontoProduto : produto.getVlDesconto();
                    double vldesconto = Util.arredondarValor((vlPrecoVenda * desconto / 100), 2);


                    // The base per unit is the rounded price minus the rounded discount.
                    baseCalculoFinal = (vlPrecoVenda - vldesconto);


                    //Se considera valor IPI na base de Cálculo do valor
                    if (valorIPIBase && !valorIsento) {
                        // This multiplies the base by (rate/100 + 1). For example, base 100 with
                        // 10% IPI becomes 1.1 × 100 = 110.
                        baseCalculoFinal = baseCalculoFinal * (produto.getVlAliquotaIpi() / 100 + 1);
                    }

                    aliquotaFinal = aliquotaICMS;

                    // Own ICMS is computed on the base before the MVA is applied.
                    valorIcmsProprio = baseCalculoFinal * aliquotaFinal / 100;

                    // When the company puts IPI in the ST base, IPI is added on the caller's price
                    // when it is positive and differs from the catalog price. Otherwise it is
                    // added on the catalog price minus the discount.
                    baseCalculoFinal += valorIPIBaseSub ? (((vlUnidade > 0 && vlUnidade != produto.getVlUnidade()) ? vlUnidade : produto.getVlUnidade() - vldesconto) * (produto.getVlAliquotaIpi()) / 100) : 0;


                    // Example: base 100 with MVA 40 becomes 140.
                    baseCalculoFinal = baseCalculoFinal * (pcMva / 100 + 1);

                    // The final rate is the company's internal rate, except that an own rate of 25
                    // raises it to 27 below.
                    aliquotaFinal = empresa.getVlAliquotaInterna();

                    // For CONSUMO clients ST is the rate difference on the selling price,
                    // multiplied by qtde as in the other branch.
                    if ("CONSUMO".equals(pedido.getCliente().getTpCalculoSt())) {
                        // Example: price 100, internal rate 18, interstate rate 12 and qtde 3 give
                        // 100 × 6 / 100 × 3 = 18.
                        vlICMSSubst = vlPrecoVenda * (aliquotaFinal - aliquotaICMS) / 100 * qtde;
                    } else {

                        if (aliquotaICMS == 25) {
                            aliquotaFinal = 27;
                        }
                        // Example: price 100, no discount or IPI, interstate 12%, MVA 40% and
                        // internal 18% give own ICMS 12 and base 140. That yields 140 × 0.18 − 12
                        // = 13.2 per unit, or 26.4 for qtde 2. A negative result is stored as 0.
                        vlICMSSubst = (baseCalculoFinal * (aliquotaFinal / 100) - valorIcmsProprio) * qtde;

                        if (vlICMSSubst < 0) {
                            vlICMSSubst = 0;
                        }

                    }

                }
            }

            return Util.arredondarValor(vlICMSSubst, 2);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reads the order's ST total as last stored by calcularVLICMSSubstituto; nothing is recomputed
     * here.
     */
    public double obterValorICMSSubst(int idPedido) throws Exception {
        try {
            double vl = 0;
            Cursor cursor = con.rawQuery("select vl_icms_subst as vl_pedido from tb_pedido where id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});
            if (cursor.moveToFirst()) {
                vl = cursor.getDouble(0);
            }
            return vl;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Order weight is the sum of qtde × gross weight per unit; for example, 3 × 2.5 plus 1 × 4
     * gives 11.5.
     */
    private void atualizaVlPesoPedido(int idPedido) throws Exception {
        try {
            double vlPesoBruto = 0;

            Cursor cursor = con.rawQuery("select sum(qtde * vl_peso_bruto) as vl_peso from tb_pedido_produto where id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});
            if (cursor.moveToFirst()) {
                vlPesoBruto = cursor.getDouble(0);
            }
            cursor.close();

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("vl_peso", vlPesoBruto);
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The address argument must not be null. A blank or whitespace-only address stores NULL.
     */
    public void atualizarEnvioEmail(int idPedido, String email_destinatario) throws Exception {

        ContentValues cvPessoaLocal = new ContentValues();

        if(email_destinatario.trim().isEmpty()) {
            cvPessoaLocal.putNull("ds_email");
        } else {
            cvPessoaLocal.put("ds_email", email_destinatario);
        }

        con.update("tb_pedido", cvPessoaLocal, "id_pedido = ?", new String[]{String.valueOf(idPedido)});

    }

    /**
     * Scrap weight is the same sum as the order weight, limited to lines whose product is flagged
     * as scrap. obterVlDescontoInservivel multiplies it by the negotiated price per kg.
     */
    private void atualizaQtdeInservivelPedido(int idPedido) throws Exception {
        try {
            double vlPesoBruto = 0;

            Cursor cursor = con.rawQuery("select sum(pp.qtde * pp.vl_peso_bruto) as vl_peso from tb_pedido_produto pp inner join tb_produto p on (p.id_produto_local = pp.id_produto_local and p.in_produto_inservivel = 'S') where pp.id_pedido = ?", new String[]{String.valueOf(
                    idPedido)});
            if (cursor.moveToFirst()) {
                vlPesoBruto = cursor.getDouble(0);
            }
            cursor.close();

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("qtde_inservivel", vlPesoBruto);
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stores the negotiated price per kg; the scrap discount follows on the next read of the net
     * total.
     */
    public void atualizaVlKgInservivelPedido(int idPedido, double vlKgInservivel) throws Exception {
        try {

            ContentValues cvPedido = new ContentValues();
            cvPedido.put("vl_kg_inservivel_negociado", vlKgInservivel);
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Scrap discount is the negotiated price per kg times the scrap weight; it is 0 when either
     * value is null. The cursor is closed before returning.
     */
    public double obterVlDescontoInservivel(int idPedido) throws Exception {
        try {

            double vlDescontoInservivel = 0;
            Cursor cursor = con.rawQuery("select coalesce(vl_kg_inservivel_negociado * qtde_inservivel, 0) from tb_pedido" +
                    " where id_pedido = ?", new String[]{String.valueOf(idPedido)});
            if (cursor.moveToFirst()) {
                vlDescontoInservivel = cursor.getDouble(0);
            }
            cursor.close();

            return vlDescontoInservivel;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns 0 unless the company puts IPI in the ICMS base or shows IPI on sales. The discount
     * is the caller's unless the product has a table discount, and the discounted price times qtde
     * times the rate is rounded to cents. Example: price 10, 5%, qtde 3 and rate 10% give (10 −
     * 0.5) × 3 × 0.10 = 2.85.
     */
    public double calcularIpiProduto(Produto produto, double vlUnidade, double qtde, double percDescontoProduto) throws Exception {
        double vlIpi = 0;

        try {

            boolean valorIPIBase = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcms());
            boolean valorIPIVenda = "S".equals(empresa.getInExibirIpiVenda());

            if (valorIPIBase || valorIPIVenda) {

                if (valorIPIBase || valorIPIVenda) {

                    double vlPrecoVenda = vlUnidade;

                    double desconto = (percDescontoProduto > 0 && produto.getVlDesconto() == 0) ? percDescontoProduto : produto.getVlDesconto();
                    double vldesconto = Util.arredondarValor((vlPrecoVenda * desconto / 100), 2);

                    vlIpi = (vlPrecoVenda - vldesconto) * qtde * produto.getVlAliquotaIpi() / 100;

                    // Arredonda para centavos
                    vlIpi = Math.round(vlIpi * 100) / 100D;
                }
                return Util.arredondarValor(vlIpi, 2);
            }
        } catch (Exception e) {
            throw e;
        }

        return Util.arredondarValor(vlIpi, 2);
    }

    /**
     * Sum of the vl_ipi values that adicionarProduto and alterarPedidoProduto store per line.
     */
    public double obterValorIpi(int idPedido) throws Exception {

        double vlIpiTotal = 0;

        try {
            Cursor cursor = con.rawQuery("select sum(vl_ipi) from tb_pedido_produto where id_pedido = ?", new String[]{String.valueOf(idPedido)});
            if (cursor.moveToFirst()) {
                vlIpiTotal = cursor.getDouble(0);
            }

            return vlIpiTotal;

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Zeroes both scrap columns, so the scrap discount becomes 0. Later line changes may recompute
     * the weight, but with a price per kg of 0 the discount stays 0.
     */
    public void zerarValoresInservivel(int idPedido) throws Exception {
        try {
            ContentValues cvPedido = new ContentValues();
            cvPedido.put("vl_kg_inservivel_negociado", 0);
            cvPedido.put("qtde_inservivel", 0);
            con.update("tb_pedido", cvPedido, "id_pedido = ?", new String[]{String.valueOf(idPedido)});

        } catch (Exception e) {
            throw e;
        }
    }

    //Métodos para pegar as informações dos pedidos do vendedor
    public ArrayList<PedidoVendedor> buscarPedidosVendedor(String data) throws Exception {

        ArrayList<PedidoVendedor> lista = new ArrayList<PedidoVendedor>();

        try {
            String strWhere = "";
            String[] strArgs = null;

            // data must not be null. An empty value reads all rows with no arguments; otherwise
            // only rows whose dt_registro equals it exactly are read.
            if (data.length() > 0) {
                strWhere = " where dt_registro = ?";
                strArgs = new String[]{data};
            }

            Cursor cursor = con.rawQuery("select id_pedido, nr_pedido, dt_registro, dt_entrega, in_status, nm_entidade, id_entidade_cliente, in_pagamento, in_tipo, vl_lancamento, total, vl_ipi from tb_pedidos_vendedor " + strWhere, strArgs);

            if (cursor.moveToFirst()) {
                do {
                    PedidoVendedor pedidoVendedor = new PedidoVendedor();

                    pedidoVendedor.setId_pedido(cursor.getInt(0));
                    pedidoVendedor.setNr_pedido(cursor.getInt(1));
                    pedidoVendedor.setDt_registro(cursor.getString(2));
                    pedidoVendedor.setDt_entrega(cursor.getString(3));
                    pedidoVendedor.setIn_status(cursor.getString(4));
                    pedidoVendedor.setNm_entidade(cursor.getString(5));
                    pedidoVendedor.setId_entidade_cliente(cursor.getInt(6));
                    pedidoVendedor.setIn_pagamento(cursor.getString(7));
                    pedidoVendedor.setIn_tipo(cursor.getString(8));
                    pedidoVendedor.setVl_lancamento(cursor.getDouble(9));
                    pedidoVendedor.setTotal(cursor.getDouble(10));
                    pedidoVendedor.setVl_ipi(cursor.getDouble(11));

                    lista.add(pedidoVendedor);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return lista;

    }

    public ArrayList<PedidoVendedorAgrupadoPorData> buscarPedidosVendedorAgrupadosPorData() throws Exception {

        ArrayList<PedidoVendedorAgrupadoPorData> lista = new ArrayList<PedidoVendedorAgrupadoPorData>();

        try {
            // Returns one entry per dt_registro, with its order count and summed total.
            Cursor cursor = con.rawQuery("select count(id_pedido) as qtde_pedidos, sum(total) as total, dt_registro from tb_pedidos_vendedor group by dt_registro", null);

            if (cursor.moveToFirst()) {
                do {
                    PedidoVendedorAgrupadoPorData pedidoVendedorAgrupado = new PedidoVendedorAgrupadoPorData();

                    pedidoVendedorAgrupado.setQtdePedidos(cursor.getInt(0));
                    pedidoVendedorAgrupado.setTotal(cursor.getDouble(1));
                    pedidoVendedorAgrupado.setDtPedidos(cursor.getString(2));

                    lista.add(pedidoVendedorAgrupado);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return lista;
    }

    public ArrayList<ProdutoPedidoVendedor> buscarProdutoPedidoVendedor() throws Exception {

        ArrayList<ProdutoPedidoVendedor> lista = new ArrayList<ProdutoPedidoVendedor>();

        try {
            // Rows are read in description order, with ordered and delivered quantities read as
            // integers.
            Cursor cursor = con.rawQuery("SELECT vl_desconto,cd_fornecedor, ds_descricao_comercial,qtde_pedido, vl_unidade, qtde_entregue, unidade FROM tb_produto_pedido_vendedor order by ds_descricao_comercial" , null);

            if (cursor.moveToFirst()) {
                do {
                    ProdutoPedidoVendedor produtoPedidoVendedor = new ProdutoPedidoVendedor();

                    produtoPedidoVendedor.setVl_desconto(cursor.getDouble(0));
                    produtoPedidoVendedor.setCd_fornecedor(cursor.getString(1));
                    produtoPedidoVendedor.setDs_descricao_comercial(cursor.getString(2));
                    produtoPedidoVendedor.setQtde_pedido(cursor.getInt(3));
                    produtoPedidoVendedor.setVl_unidade(cursor.getDouble(4));
                    produtoPedidoVendedor.setQtde_entregue(cursor.getInt(5));
                    produtoPedidoVendedor.setUnidade(cursor.getString(6));

                    lista.add(produtoPedidoVendedor);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return lista;

    }

    public ArrayList<ClientePedidoVendedor> buscarClientePedidoVendedor() throws Exception {

        ArrayList<ClientePedidoVendedor> lista = new ArrayList<ClientePedidoVendedor>();

        try {
            // Reads the name, phone and CPF/CNPJ of each row, with no ordering.
            Cursor cursor = con.rawQuery("SELECT nm_entidade, nr_telefone, nr_cpf_cnpj FROM tb_cliente_pedido_vendedor", null);

            if (cursor.moveToFirst()) {
                do {
                    ClientePedidoVendedor clientePedidoVendedor = new ClientePedidoVendedor();

                    clientePedidoVendedor.setNome(cursor.getString(0));
                    clientePedidoVendedor.setTelefone(cursor.getString(1));
                    clientePedidoVendedor.setCpf_cnpj(cursor.getString(2));

                    lista.add(clientePedidoVendedor);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return lista;
    }

    public Double obterTotalDoPedido() throws Exception {
        double vlPedido = 0;

        try {
            // Totals every row of the table, not a single order: price less its percentage
            // discount, times the quantity read as an integer. Example: 20 at 10% with quantity 3
            // adds 54.
            Cursor cursor = con.rawQuery("SELECT vl_desconto, vl_unidade, qtde_pedido  FROM tb_produto_pedido_vendedor order by ds_descricao_comercial", null);

            if (cursor.moveToFirst()) {
                do {

                    double vl_desconto = cursor.getDouble(0);
                    double valor = cursor.getDouble(1);
                    int qtde = cursor.getInt(2);

                    vlPedido += (valor - (vl_desconto / 100 * valor)) * qtde;
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return vlPedido;
    }

    public ArrayList<EntregaPedidoVendedor> buscarPedidoVendedorEntrega() throws Exception {

        ArrayList<EntregaPedidoVendedor> lista = new ArrayList<EntregaPedidoVendedor>();

        try {
            // Deliveries are read in product description order.
            Cursor cursor = con.rawQuery("SELECT dt_entrega, tp_entrega, dt_entrega, qtde, unidade, ds_descricao_comercial,cd_barras, cd_fornecedor, id_produto  FROM tb_entrega_pedido_vendedor order by ds_descricao_comercial", null);

            if (cursor.moveToFirst()) {
                do {
                    EntregaPedidoVendedor entregaPedidoVendedor = new EntregaPedidoVendedor();

                    entregaPedidoVendedor.setDt_entrega(cursor.getString(0));
                    entregaPedidoVendedor.setTp_entrega(cursor.getString(1));
                    entregaPedidoVendedor.setDt_entrega(cursor.getString(2));
                    entregaPedidoVendedor.setQtde(cursor.getDouble(3));
                    entregaPedidoVendedor.setUnidade(cursor.getString(4));
                    entregaPedidoVendedor.setDs_descricao_comercial(cursor.getString(5));
                    entregaPedidoVendedor.setCd_barras(cursor.getString(6));
                    entregaPedidoVendedor.setCd_fornecedor(cursor.getString(7));
                    entregaPedidoVendedor.setId_produto(cursor.getInt(8));

                    lista.add(entregaPedidoVendedor);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return lista;
    }

    public ArrayList<PagamentoPedidoVendedor> buscarPagamentoVendedorEntrega() throws Exception {

        ArrayList<PagamentoPedidoVendedor> lista = new ArrayList<PagamentoPedidoVendedor>();

        try {
            // Payment installments are read in payment method description order.
            Cursor cursor = con.rawQuery("SELECT dt_vencimento,vl_parcela,nr_banco,nr_agencia,nr_conta,nr_cheque,nr_cod_barras,id_modalidade_pagamento,in_pago,ds_modalidade_pagamento, dt_vencimento  FROM tb_pagamento_pedido_vendedor order by ds_modalidade_pagamento", null);

            if (cursor.moveToFirst()) {
                do {
                    PagamentoPedidoVendedor pagamentoPedidoVendedor = new PagamentoPedidoVendedor();

                    pagamentoPedidoVendedor.setDt_vencimento(cursor.getString(0));
                    pagamentoPedidoVendedor.setVl_parcela(cursor.getDouble(1));
                    pagamentoPedidoVendedor.setNr_banco(cursor.getString(2));
                    pagamentoPedidoVendedor.setNr_agencia(cursor.getString(3));
                    pagamentoPedidoVendedor.setNr_conta(cursor.getString(4));
                    pagamentoPedidoVendedor.setNr_cheque(cursor.getString(5));
                    pagamentoPedidoVendedor.setNr_cod_barras(cursor.getString(6));
                    pagamentoPedidoVendedor.setId_modalidade_pagamento(cursor.getInt(7));
                    pagamentoPedidoVendedor.setIn_pago(cursor.getString(8));
                    pagamentoPedidoVendedor.setDs_modalidade_pagamento(cursor.getString(9));


                    lista.add(pagamentoPedidoVendedor);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }

        return lista;
    }
}
