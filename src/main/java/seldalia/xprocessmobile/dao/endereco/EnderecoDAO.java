/*
 * Reads and writes customer addresses in the local SQLite tables tb_endereco, tb_tipo_endereco and
 * tb_rota, with type and route lookups restricted to the company given by
 * empresa.getIdEmpresaLocal(). Single-row lookups fill a fresh model object. Type and route lists
 * first gather ids, then load each item through the matching single-row method. Writes set
 * in_sincronizado to 'N' so that pending changes show up in existeEnderecoPendenteSincronizacao.
 * They also call ClienteDAO on the same connection to update the owning customer. The caller
 * supplies the open database and this class never closes it.
 */
package seldalia.xprocessmobile.dao.endereco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Endereco;
import seldalia.xprocessmobile.model.Rota;
import seldalia.xprocessmobile.model.TipoEndereco;
import seldalia.xprocessmobile.util.Util;

public class EnderecoDAO {
	
	private Empresa empresa;
	private Context context;
	private SQLiteDatabase con;
	
	public EnderecoDAO(Context context, Empresa empresa, SQLiteDatabase con) {
		this.empresa = empresa;
		this.context = context;
		this.con = con;
	}
	
	/**
	 * Returns only local ids, in no set order since the query has no order by. An entity with no
	 * addresses gives an empty list. With apenasAtivos false, rows deactivated by removerEndereco
	 * (in_ativo 'N') are included.
	 */
	public ArrayList<Integer> obterEnderecos(int IdEntidadeLocal, boolean apenasAtivos) throws Exception {
		ArrayList<Integer> lstEnderecos = new ArrayList<Integer>();
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select ende.id_endereco_local from tb_endereco ende ");
			sql.append(" where ende.id_entidade_local = ? ");
			
			if (apenasAtivos) {
				sql.append(" and ende.in_ativo = 'S' ");
			}
			
			Cursor c = con.rawQuery(sql.toString(), new String[]{String.valueOf(IdEntidadeLocal)});
			if (c.moveToFirst()) {
				do {
					lstEnderecos.add(c.getInt(0));
				} while (c.moveToNext());
			}
			c.close();
		
		} catch (Exception e) {
			throw e;
		}
		
		return lstEnderecos;
	}	
	
	/**
	 * When no row matches, the fresh Endereco comes back unfilled. The inner join to tb_municipio
	 * also drops an address whose cd_ibge has no municipality row, which gives the same result.
	 * The type join is a left join limited to this company, so an address with no matching type is
	 * still returned.
	 */
	public Endereco obterEndereco(int idEnderecoLocal) throws Exception {
		Endereco endereco = new Endereco();
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select ende.id_endereco_local, ende.ds_endereco, ende.ds_bairro, m.ds_municipio, m.cd_uf, ");
			sql.append(" ende.id_endereco, m.cd_ibge, ende.id_tipo_endereco, te.ds_tipo_endereco, ende.in_sincronizado, ");
			sql.append(" ende.nr_cep, ende.nr_telefone, ende.nr_fax, ende.ds_complemento, ende.id_entidade_local, ende.ds_descricao, ende.id_rota_local ");
			sql.append(" from tb_endereco ende ");
			sql.append(" inner join tb_municipio m on (m.cd_ibge = ende.cd_ibge) ");
			sql.append(" left join tb_tipo_endereco te on (te.id_tipo_endereco = ende.id_tipo_endereco and te.id_empresa_local = ?) ");
			sql.append(" where ende.id_endereco_local = ?");			
			
			Cursor c = con.rawQuery(sql.toString(), new String[]{String.valueOf(empresa.getIdEmpresaLocal()), String.valueOf(idEnderecoLocal)});
			if (c.moveToFirst()) {
				endereco.setIdEnderecoLocal(c.getInt(0));
				endereco.setDsEndereco(c.getString(1));
				endereco.setDsBairro(c.getString(2));
				endereco.setDsMunicipio(c.getString(3));
				endereco.setCdUf(c.getString(4));
										
				endereco.setIdEndereco(c.getInt(5));
				endereco.setCdIbge(c.getString(6));
				endereco.setIdTipoEndereco(c.getInt(7));
				// The type description, null when the left join finds no row, is passed to
				// Util.ifVazio with a fallback label.
				endereco.setDsTipoEndereco(Util.ifVazio(c.getString(8), "NÃO INFORMADO"));
				endereco.setInSincronizado(c.getString(9));
				endereco.setNrCep(c.getString(10));
				
				endereco.setNrTelefone(c.getString(11));
				endereco.setNrFax(c.getString(12));
				endereco.setDsComplemento(c.getString(13));
				
				endereco.setIdEntidadeLocal(c.getInt(14));
				endereco.setDsDescricao(c.getString(15));
				
				endereco.setIdRotaLocal(c.getInt(16));
				// The route is loaded only for a positive local id. The server route id is copied
				// from that route, or set to 0 when no Rota object came back.
				if (endereco.getIdRotaLocal() > 0) {
					endereco.setRota(obterRota(endereco.getIdRotaLocal()));
					endereco.setIdRota(endereco.getRota() != null ? endereco.getRota().getIdRota() : 0);
				}
				
			}
			c.close();			
			
		} catch (Exception e) {
			throw e;
		}
		
		return endereco;
	}
	
	/**
	 * Calls the three-argument overload with removerDoBanco false, so addresses already known to
	 * the server are deactivated rather than deleted.
	 */
	public void removerEndereco(int idEntidadeLocal, int idEnderecoLocal) throws Exception {
		removerEndereco(idEntidadeLocal, idEnderecoLocal, false);
	}
	
	/**
	 * An address with a server id (idEndereco > 0) is deactivated unless removerDoBanco is true;
	 * any other address is deleted outright. Example: idEndereco 15 with removerDoBanco false sets
	 * in_ativo and in_sincronizado to 'N' and flags the customer. idEndereco 0, or removerDoBanco
	 * true, deletes the row.
	 */
	public void removerEndereco(int idEntidadeLocal, int idEnderecoLocal, boolean removerDoBanco) throws Exception {
		
		try {
			ClienteDAO clienteDAO = new ClienteDAO(context, empresa, con);
			
			Endereco endereco = obterEndereco(idEnderecoLocal);
			if (endereco.getIdEndereco() > 0 && removerDoBanco == false) {
				ContentValues cv = new ContentValues();
				cv.put("in_ativo", "N");
				cv.put("in_sincronizado", "N");
				
				con.update("tb_endereco", cv, "id_endereco_local = ?", new String[]{String.valueOf(idEnderecoLocal)});
				
				// Marks the owning customer with 'N' as well, through ClienteDAO on the same
				// connection.
				clienteDAO.sinalizaSincronizacaoCliente(idEntidadeLocal, "N");
			} else {
				int result = con.delete("tb_endereco", "id_endereco_local = ? ", new String[]{String.valueOf(idEnderecoLocal)});
				// Zero affected rows means no row had that local id, and this is reported as an
				// exception.
				if (result == 0) throw new Exception("Não consegui remover o endereço");
			}
			
		} catch (Exception e) {
			throw e;
		}
		
	}
	
	
	/**
	 * Loads the type ids sorted by description, then reads each type with obterTipoEndereco, which
	 * costs one extra query per type.
	 */
	public ArrayList<TipoEndereco> obterTiposEndereco() throws Exception {
		ArrayList<TipoEndereco> lstTiposEndereco = new ArrayList<TipoEndereco>();
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select id_tipo_endereco from tb_tipo_endereco where id_empresa_local = ? order by ds_tipo_endereco");
			Cursor c = con.rawQuery(sql.toString(), new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
			if (c.moveToFirst()) {
				do {
					lstTiposEndereco.add(obterTipoEndereco(c.getInt(0)));
				} while (c.moveToNext());
			}
			c.close();			
			
		} catch (Exception e) {
			throw e;
		}		

		return lstTiposEndereco;
	}
	
	/**
	 * Filters on this company as well as on the type id. When nothing matches, the returned
	 * TipoEndereco is new and unfilled.
	 */
	public TipoEndereco obterTipoEndereco(int idTipoEndereco) throws Exception {
		TipoEndereco tipoEndereco = new TipoEndereco();
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select id_empresa_local, id_tipo_endereco, ");
			sql.append(" ds_tipo_endereco, in_ativo ");
			sql.append(" from tb_tipo_endereco where id_tipo_endereco = ? and id_empresa_local = ? ");
			
			Cursor c = con.rawQuery(sql.toString(), new String[]{String.valueOf(idTipoEndereco), String.valueOf(empresa.getIdEmpresaLocal())});
			if (c.moveToFirst()) {
				tipoEndereco.setIdEmpresaLocal(c.getInt(0));
				tipoEndereco.setIdTipoEndereco(c.getInt(1));
				tipoEndereco.setDsTipoEndereco(c.getString(2));
				tipoEndereco.setInAtivo(c.getString(3));
			}
			c.close();			
			
		} catch (Exception e) {
			throw e;
		}		
		
		return tipoEndereco;
	}

	/**
	 * Validates first and gathers every failure into one message, with one failure per line. It
	 * then inserts when idEnderecoLocal is 0 and updates otherwise. Example: a missing type plus a
	 * one-letter street gives 'Informe o Tipo de Endereço.' and the street message on two lines,
	 * and nothing is written.
	 */
	public Endereco inserirAlterarEndereco(Endereco endereco) throws Exception {
		try {
			
			String msg = "";
			if (endereco.getIdEntidadeLocal() == 0) {
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Não consegui localizar o cliente.";
			}			
			
			if (endereco.getIdTipoEndereco() == 0) {
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Informe o Tipo de Endereço.";
			}
			
			if (endereco.getIdRotaLocal() == 0) {
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Informe a Rota.";
			}			
			
			// The street and the district each need at least two characters after trimming.
			if (endereco.getDsEndereco().trim().length() < 2) {
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Informe o Endereço com no mínimo 2 (dois) caracteres.";
			}
			
			if (endereco.getDsBairro().trim().length() < 2) {
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Informe o Bairro com no mínimo 2 (dois) caracteres.";
			}
			
			if (endereco.getNrCep().trim().length() == 0) {
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Informe o CEP.";
			}			

			if (endereco.getCdIbge().trim().length() == 0) {
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Informe o Município.";
			}			
			
			if (msg.trim().length() > 0) {
				throw new Exception(msg);
			}
			
			ContentValues cv = new ContentValues();
			cv.put("ds_endereco", endereco.getDsEndereco());
			cv.put("ds_complemento", endereco.getDsComplemento());			
			cv.put("ds_bairro", endereco.getDsBairro());
			
			cv.put("nr_telefone", endereco.getNrTelefone());
			cv.put("nr_fax", endereco.getNrFax());
			cv.put("nr_cep", endereco.getNrCep());
			
			cv.put("ds_descricao", endereco.getDsDescricao());
			cv.put("cd_ibge", endereco.getCdIbge());
			// Every save marks the row unsynchronized, whether it is an insert or an update.
			cv.put("in_sincronizado", "N");
			cv.put("id_tipo_endereco", endereco.getIdTipoEndereco());
			cv.put("id_rota_local", endereco.getIdRotaLocal());
			
			if (endereco.getIdEnderecoLocal() == 0) {
				// The owning entity is written only on insert, so an update never moves an address
				// to another customer.
				cv.put("id_entidade_local", endereco.getIdEntidadeLocal());
				con.insert("tb_endereco", null, cv);
				
				// The new local id is taken as this customer's highest id_endereco_local and
				// stored back into the object passed in.
				Cursor c = con.rawQuery("select id_endereco_local from tb_endereco where id_entidade_local = ? order by id_endereco_local desc limit 1",
										new String[]{String.valueOf(endereco.getIdEntidadeLocal())});
				if (c.moveToFirst()) {
					endereco.setIdEnderecoLocal(c.getInt(0));
				}
				c.close();
				
			} else {
				con.update("tb_endereco", cv, "id_endereco_local = ?", new String[]{String.valueOf(endereco.getIdEnderecoLocal())});
			}
			
			ClienteDAO clienteDAO = new ClienteDAO(context, empresa, con);
			// After either write, the customer is reloaded and passed to atualizaVencimentoCliente
			// on the same connection.
			clienteDAO.atualizaVencimentoCliente(clienteDAO.obterCliente(endereco.getIdEntidadeLocal()));
			
			return endereco;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns true when any address of the entity, active or not, still has in_sincronizado 'N'.
	 * Finding one row is enough.
	 */
	public boolean existeEnderecoPendenteSincronizacao(int idEntidadeLocal) throws Exception {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select 1 from tb_endereco ende ");
			sql.append(" where ende.id_entidade_local = ? ");
			sql.append(" and ende.in_sincronizado = 'N' ");
			
			Cursor c = con.rawQuery(sql.toString(), new String[]{String.valueOf(idEntidadeLocal)});
			boolean pendente = c.moveToFirst();
			
			c.close();
			
			return pendente;
		} catch (Exception e) {
			throw e;
		}
		
	}	
	
	/**
	 * Lists only this company's active routes, ordered by description and then by server id. Each
	 * route is loaded through obterRota.
	 */
	public ArrayList<Rota> obterRotas() throws Exception {
		ArrayList<Rota> lstRotas = new ArrayList<Rota>();
		try {
			
			Cursor c = con.rawQuery("select id_rota_local from tb_rota where in_ativo = 'S' and id_empresa_local = ? order by ds_rota, id_rota", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
			if (c.moveToFirst()) {
				do {
					lstRotas.add(obterRota(c.getInt(0)));
				} while (c.moveToNext());
			}
			c.close();
			
		} catch (Exception e) {}
		
		return lstRotas;
	}
	
	/**
	 * Looks the route up by local id only. An unknown id returns an unfilled Rota.
	 */
	public Rota obterRota(int idRotaLocal) throws Exception {
		Rota r = new Rota();
		try {
			Cursor c = con.rawQuery("select id_rota_local, id_empresa_local, id_rota, ds_rota, ds_observacao, in_ativo from tb_rota where id_rota_local = ?", 
									new String[]{String.valueOf(idRotaLocal)});
			if (c.moveToFirst()) {
				r.setIdRotaLocal(c.getInt(0));
				r.setIdEmpresaLocal(c.getInt(1));
				r.setIdRota(c.getInt(2));
				r.setDsRota(c.getString(3));
				r.setDsObservacao(c.getString(4));
				r.setInAtivo(c.getString(5));
			}
			c.close();						
			
		} catch (Exception e) {
			throw e;
		}		
		
		return r;
	}
	
	/**
	 * Finds this company's route by the exact description 'Rota Indefinida'. Returns 0 when there
	 * is none, and the first row read when several match.
	 */
	public int obterIdRotaIndefinida() throws Exception {
		int idRota = 0;
		try {
			Cursor c = con.rawQuery("select id_rota_local from tb_rota where ds_rota = 'Rota Indefinida' and id_empresa_local = ?", 
									new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
			if (c.moveToFirst()) {
				idRota = c.getInt(0);
			}
			c.close();						
			
		} catch (Exception e) {
			throw e;
		}		
		
		return idRota;
	}
}
