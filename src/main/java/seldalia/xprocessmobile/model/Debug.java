/*
 * Holds compile-time constants; since each is static final with a constant initializer, javac
 * inlines the values into the code that reads them, so changing one requires recompiling those
 * callers.
 */
package seldalia.xprocessmobile.model;

public final class Debug
{
    public static final boolean isDebug 			= false;
    public static final boolean utilizarConexaoLocal= false;
    public static final String caminhoX2 			= "";
    public static final int idEmpresa 				= 0;
    public static final String nmEmpresa 			= "";
    public static final int idFuncionario 			= 0;
    public static final int idVendedor 				= 0;
    public static final String  ipLocal            	= "";
}
