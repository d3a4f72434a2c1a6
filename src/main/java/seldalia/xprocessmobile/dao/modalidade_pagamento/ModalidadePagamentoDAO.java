/*
 * Lists the payment methods a customer may use for the company given at construction. A filter on
 * tb_modalidade_pagamento is built from the customer and the order, and each matching id is then
 * loaded in full through the single-row lookup. The list query returns ids only, so every result
 * costs one more query.
 */
package seldalia.xprocessmobile.dao.modalidade_pagamento;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.ModalidadePagamento;

public class ModalidadePagamentoDAO {

    private Context context;
    private SQLiteDatabase con;
    private Empresa empresa;


    public ModalidadePagamentoDAO(Context context, Empresa empresa, SQLiteDatabase con) {
        this.context = context;
        this.empresa = empresa;
        this.con = con;
    }

    public ArrayList<ModalidadePagamento> obterModalidades(Cliente cliente, boolean isFaturado, int idPedido) throws Exception {
        ArrayList<ModalidadePagamento> modalidadesPagamentos = new ArrayList<>();
        Cursor cursor;
        // Customers flagged "S" are limited to up-front methods (in_modalidade_avista = 'S').
        boolean inRestricao = "S".equals(cliente.getInRestricao());

        // Joins the customer's own method ids with commas, so ids 3 and 7 give "3,7". With no ids
        // the string stays empty and no id filter is added, so all active methods of the company
        // qualify.
        String modalidades = "";
        if (cliente.getModalidadePagamentos() != null && cliente.getModalidadePagamentos().size() > 0) {
            for (int i = 0; i < cliente.getModalidadePagamentos().size(); i++) {
                modalidades += (modalidades.trim().length() > 0 ? "," : "") + cliente.getModalidadePagamentos().get(i).getIdModalidadePagamentoLocal();
            }
        }

        try {
            String sql = "";
            sql += "select id_modalidade_pagamento_local ";
            sql += "from tb_modalidade_pagamento ";
            sql += "where in_ativo = 'S' ";
            sql += "and id_empresa_local = ? ";
            sql += (modalidades.trim().length() > 0 ? "and id_modalidade_pagamento_local in (" + modalidades + ")" : "");
            sql += (inRestricao ? "and in_modalidade_avista = 'S' " : "");
            // When the sale is not invoiced, only methods with in_faturado = 'N' are kept;
            // invoiced sales get no filter on that column.
            sql += (!isFaturado ? "and in_faturado = 'N' " : "");
            // For an existing order (idPedido > 0), methods already linked to it in
            // tb_pedido_modalidade_pagamento are left out; zero or less skips this filter.
            sql += (idPedido > 0 ? " and id_modalidade_pagamento_local not in (select id_modalidade_pagamento_local from tb_pedido_modalidade_pagamento where id_pedido = " + idPedido + ") " : "");

            sql += " order by ds_modalidade_pagamento ";

            cursor = con.rawQuery(sql,
                    new String[]{
                            String.valueOf(empresa.getIdEmpresaLocal())
                    }
            );

            // Each id is loaded by obterModalidadesPagamento, which keeps the ordering by
            // description.
            if (cursor.moveToFirst()) {
                do {
                    modalidadesPagamentos.add(obterModalidadesPagamento(cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }
        return modalidadesPagamentos;
    }

    /**
     * Loads one method by local id, reading vl_juros as a double, and returns an empty
     * ModalidadePagamento when the id is absent.
     */
    public ModalidadePagamento obterModalidadesPagamento(int idModalidade) throws Exception {
        Cursor cursor;
        ModalidadePagamento modalidadesPagamento = new ModalidadePagamento();
        try {
            String sql = "";
            sql += "select id_modalidade_pagamento_local, id_modalidade_pagamento, ds_modalidade_pagamento, in_modalidade_avista, in_faturado, vl_juros ";
            sql += "from tb_modalidade_pagamento ";
            sql += "where id_modalidade_pagamento_local = ?";

            cursor = con.rawQuery(sql, new String[]{String.valueOf(idModalidade)});

            if (cursor.moveToFirst()) {
                modalidadesPagamento.setIdModalidadePagamentoLocal(cursor.getInt(0));
                modalidadesPagamento.setIdModalidadePagamento(cursor.getInt(1));
                modalidadesPagamento.setDsModalidadePagamento(cursor.getString(2));
                modalidadesPagamento.setInModalidadeAvista(cursor.getString(3));
                modalidadesPagamento.setInFaturado(cursor.getString(4));
                modalidadesPagamento.setVlJuros(cursor.getDouble(5));

            }
            cursor.close();

        } catch (Exception e) {
            throw e;
        }
        return modalidadesPagamento;
    }
}
