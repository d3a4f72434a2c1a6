/*
 * Stores and reads seller goal rows in tb_meta_vendedor for one company, the one whose
 * getIdEmpresaLocal() the DAO was built with. It works through a database connection the caller
 * opens and closes. Listing is two-step: obterMetasVendedor collects the company's goal ids and
 * loads each full row through obterMetaVendedor, so N goals cost N+1 queries.
 * adicionarMetaVendedor inserts incoming sync data tagged with the company, and excluirMetas
 * deletes all of that company's rows.
 */
package seldalia.xprocessmobile.dao.vendedor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import seldalia.xprocessmobile.integracao.model.DadosMetaVendedor;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.MetaVendedor;
import seldalia.xprocessmobile.util.Util;

public class VendedorDAO {

    private Context context;

    private Empresa empresa;
    /**
     * Shared connection owned by the caller; each method closes the cursors it opens but never the
     * database.
     */
    private SQLiteDatabase con;

    public VendedorDAO(Context ctx, Empresa empresa, SQLiteDatabase con) {
        this.empresa = empresa;
        this.context = ctx;
        this.con = con;
    }

    public void excluirMetas() throws Exception {
        try {
            // Only the current company's goals are removed; rows of other companies in the same
            // table stay.
            con.delete("tb_meta_vendedor", "id_empresa_local = ?",new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
        }
        catch (Exception e) {
            throw e;
        }
    }

    public boolean existeMeta() throws Exception {
        Cursor cur = con.rawQuery("select 1 from tb_meta_vendedor where id_empresa_local = ?" , new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
        // moveToFirst is true exactly when at least one row exists, and "select 1" avoids reading
        // any real column.
        boolean retorno = cur.moveToFirst();
        cur.close();
        return retorno;
    }

    public ArrayList<MetaVendedor> obterMetasVendedor() throws Exception {
        ArrayList<MetaVendedor> metas = new ArrayList<>();
        try {
            Cursor cur = con.rawQuery("select id_meta_vendedor from tb_meta_vendedor where id_empresa_local = ?" , new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
            if (cur.moveToFirst()) {
                do {
                    // Each id triggers a separate lookup by id_meta_vendedor, which does not
                    // filter by company again.
                    metas.add(obterMetaVendedor(cur.getInt(0)));
                } while (cur.moveToNext());
            }
            cur.close();
            return metas;
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * When no row matches the id, the MetaVendedor is still returned, with only its default field
     * values.
     */
    public MetaVendedor obterMetaVendedor(int cdMetaVenedor) throws Exception {

        MetaVendedor metaVendedor = new MetaVendedor();
        try {
            // Column order in this select fixes the cursor indexes 0 to 8 read below; adding or
            // moving a column means shifting those indexes.
            Cursor cur = con.rawQuery("select id_meta_vendedor, id_empresa_local, nr_mes, nr_ano, vl_meta, vl_apurado, vl_desconto, vl_limite_desconto_mensal, dt_sincronizacao from tb_meta_vendedor where id_meta_vendedor = ?" , new String[]{String.valueOf(cdMetaVenedor)});
            if (cur.moveToFirst()) {
                metaVendedor.setIdMetaVendedor(cur.getInt(0));
                metaVendedor.setIdEmpresaLocal(cur.getInt(1));
                metaVendedor.setNrMes(cur.getInt(2));
                metaVendedor.setNrAno(cur.getInt(3));
                metaVendedor.setVlMeta(cur.getDouble(4));
                metaVendedor.setVlApurado(cur.getDouble(5));
                metaVendedor.setVlDesconto(cur.getDouble(6));
                metaVendedor.setVlLimiteDescontoMensal(cur.getDouble(7));
                // The stored date text is passed through Util.YMDHToDMYH before it is set on the
                // model.
                metaVendedor.setDtSincronizacao(Util.YMDHToDMYH(cur.getString(8)));
            }
            cur.close();

            return metaVendedor;
        }
        catch (Exception e) {
            throw e;
        }
    }

    public void adicionarMetaVendedor(DadosMetaVendedor dadosMetaVendedor) throws Exception {
        try {
            ContentValues initialValues = new ContentValues();
            // The company id comes from this DAO, not from the incoming data; id_meta_vendedor and
            // dt_sincronizacao are not put, so the table definition decides them.
            initialValues.put("id_empresa_local", empresa.getIdEmpresaLocal());
            initialValues.put("vl_meta", dadosMetaVendedor.getVlMeta());
            initialValues.put("vl_apurado", dadosMetaVendedor.getVlApurado());
            initialValues.put("vl_limite_desconto_mensal", dadosMetaVendedor.getVlLimiteDescontoMensal());
            initialValues.put("vl_desconto", dadosMetaVendedor.getVlDesconto());
            initialValues.put("nr_mes", dadosMetaVendedor.getMes());
            initialValues.put("nr_ano", dadosMetaVendedor.getAno());

            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so such a failure does not reach the catch below.
            con.insert("tb_meta_vendedor", null, initialValues);
        }
        catch (Exception e) {
            throw e;
        }
    }
}
