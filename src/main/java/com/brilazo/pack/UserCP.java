/*
 * A plain bean of strings holding the user's postal and personal data. The tx_*, fh_nacimiento and
 * id_ru_d_usuarios fields carry the server's key names, and Gson matches JSON keys to field names
 * by default, so renaming one of them changes what gets filled. The capitalised fields are filled
 * by callers. No setter derives one field from another, so each value is exactly what was last set
 * or deserialized.
 */
package com.brilazo.pack;

/**
 * Datos postales del usuario. Gson lo lee de GET user/info (claves tx_*, fh_nacimiento,
 * id_ru_d_usuarios). IdPuleva y el desglose de la dirección (TipoVia, Direccion, Numero, Piso,
 * RestoDireccion, separados por "@" en tx_direccion) y NomProvincia se rellenan en local.
 */
public class UserCP {

	private String IdPuleva;
	/**
	 * There is no setter, so this keeps whatever deserialization put in it, or null.
	 */
	private String id_ru_d_usuarios;
	private String tx_sexo;
	private String TipoVia;
	private String tx_provincia;
	private String tx_nombre;
	private String tx_apellido1;
	private String tx_apellido2;
	private String tx_dni;
	/**
	 * This is the joined form, and TipoVia, Direccion, Numero, Piso and RestoDireccion hold its
	 * parts. Nothing here keeps the two in step, so setting one side leaves the other unchanged.
	 */
	private String tx_direccion;
	/**
	 * The postal code and phone numbers are strings, so leading zeros survive: a code starting
	 * with 01 keeps its zero, as the two-digit province codes need.
	 */
	private String tx_cp;
	private String tx_telefono;
	private String tx_telefono_fijo;
	private String tx_localidad;
	/**
	 * A string, and no date format is checked here.
	 */
	private String fh_nacimiento;
	private String Direccion;
	private String Numero;
	private String Piso;
	private String RestoDireccion;
	/**
	 * Like the other locally filled fields, this stays null until a caller sets it.
	 */
	private String NomProvincia;

	public UserCP() {
	}

	public String getIdPuleva() {
		return IdPuleva;
	}

	public void setIdPuleva(String idPuleva) {
		this.IdPuleva = idPuleva;
	}

	public String getId_ru_d_usuarios() {
		return id_ru_d_usuarios;
	}

	public String getTx_sexo() {
		return tx_sexo;
	}

	public void setTx_sexo(String tx_sexo) {
		this.tx_sexo = tx_sexo;
	}

	public String getTipoVia() {
		return TipoVia;
	}

	public void setTipoVia(String tipoVia) {
		this.TipoVia = tipoVia;
	}

	public String getTx_provincia() {
		return tx_provincia;
	}

	public void setTx_provincia(String tx_provincia) {
		this.tx_provincia = tx_provincia;
	}

	public String getTx_nombre() {
		return tx_nombre;
	}

	public void setTx_nombre(String tx_nombre) {
		this.tx_nombre = tx_nombre;
	}

	public String getTx_apellido1() {
		return tx_apellido1;
	}

	public void setTx_apellido1(String tx_apellido1) {
		this.tx_apellido1 = tx_apellido1;
	}

	public String getTx_apellido2() {
		return tx_apellido2;
	}

	public void setTx_apellido2(String tx_apellido2) {
		this.tx_apellido2 = tx_apellido2;
	}

	public String getTx_dni() {
		return tx_dni;
	}

	public void setTx_dni(String tx_dni) {
		this.tx_dni = tx_dni;
	}

	public String getTx_direccion() {
		return tx_direccion;
	}

	public void setTx_direccion(String tx_direccion) {
		this.tx_direccion = tx_direccion;
	}

	public String getTx_cp() {
		return tx_cp;
	}

	public void setTx_cp(String tx_cp) {
		this.tx_cp = tx_cp;
	}

	public String getTx_telefono() {
		return tx_telefono;
	}

	public void setTx_telefono(String tx_telefono) {
		this.tx_telefono = tx_telefono;
	}

	public String getTx_telefono_fijo() {
		return tx_telefono_fijo;
	}

	public void setTx_telefono_fijo(String tx_telefono_fijo) {
		this.tx_telefono_fijo = tx_telefono_fijo;
	}

	public String getTx_localidad() {
		return tx_localidad;
	}

	public void setTx_localidad(String tx_localidad) {
		this.tx_localidad = tx_localidad;
	}

	public String getFh_nacimiento() {
		return fh_nacimiento;
	}

	public void setFh_nacimiento(String fh_nacimiento) {
		this.fh_nacimiento = fh_nacimiento;
	}

	public String getDireccion() {
		return Direccion;
	}

	public void setDireccion(String direccion) {
		this.Direccion = direccion;
	}

	public String getNumero() {
		return Numero;
	}

	public void setNumero(String numero) {
		this.Numero = numero;
	}

	public String getPiso() {
		return Piso;
	}

	public void setPiso(String piso) {
		this.Piso = piso;
	}

	public String getRestoDireccion() {
		return RestoDireccion;
	}

	public void setRestoDireccion(String restoDireccion) {
		this.RestoDireccion = restoDireccion;
	}

	public String getNomProvincia() {
		return NomProvincia;
	}

	public void setNomProvincia(String nomProvincia) {
		this.NomProvincia = nomProvincia;
	}
}
