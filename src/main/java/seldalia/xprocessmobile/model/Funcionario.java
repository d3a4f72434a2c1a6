/*
 * Holds a staff member's local id, name, last-access date, login and password, all defaulting to 0
 * or "". It has only getters and setters. Dates are kept as strings with no parsing.
 */
package seldalia.xprocessmobile.model;

/**
 * No validation happens in the setters, so any string, including null, replaces a field's default.
 */
public class Funcionario {
	private int idFuncionarioLocal = 0;
	private String nmFuncionario = "";
	private String dtUltimoAcesso = "";
	private String dsLogin = "";
	private String dsSenha = "";

	public int getIdFuncionarioLocal() {
		return idFuncionarioLocal;
	}

	public void setIdFuncionarioLocal(int idFuncionarioLocal) {
		this.idFuncionarioLocal = idFuncionarioLocal;
	}

	public String getNmFuncionario() {
		return nmFuncionario;
	}

	public void setNmFuncionario(String nmFuncionario) {
		this.nmFuncionario = nmFuncionario;
	}

	public String getDtUltimoAcesso() {
		return dtUltimoAcesso;
	}

	public void setDtUltimoAcesso(String dtUltimoAcesso) {
		this.dtUltimoAcesso = dtUltimoAcesso;
	}

	public String getDsLogin() {
		return dsLogin;
	}

	public void setDsLogin(String dsLogin) {
		this.dsLogin = dsLogin;
	}

	public String getDsSenha() {
		return dsSenha;
	}

	public void setDsSenha(String dsSenha) {
		this.dsSenha = dsSenha;
	}
}
