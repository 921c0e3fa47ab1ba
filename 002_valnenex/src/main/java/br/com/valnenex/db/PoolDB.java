/*
 * Returns JDBC connections for a system name and closes them on release. If a provider object was
 * created by reflection during class initialisation, its getConnection(String) supplies the
 * connection; otherwise a JNDI DataSource does. getInstance lazily creates a shared PoolDB, though
 * the connection methods are static and need no instance.
 */
package br.com.valnenex.db;

import br.com.valnenex.gen.err.GenericException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class PoolDB {
    static {
        // Any failure here is swallowed and leaves db null, which selects the JNDI path; db is
        // declared without an initialiser, so the later declaration does not reset this value.
        try {
            db = Class.forName("com.citibank.lg.common.dao.DBConnectionProvider").newInstance();
        } catch (Throwable t) {}
    }

    private static Object db; //Carregado por reflexao, pois a classe do provedor pode nao estar disponivel em tempo de execucao.
    private static PoolDB pool;

    public static Connection acquireConnection(String sistema) throws GenericException {
    	
    	if (db != null) {
    		try {
				// The provider must expose a public getConnection(String).
				Method getConnection = db.getClass().getMethod("getConnection", String.class);
				return (Connection)getConnection.invoke(db, sistema.toUpperCase());
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the provider's own exception becomes the
                // cause.
                throw new RuntimeException(e.getTargetException());
            }  catch (Throwable e) {
                throw new RuntimeException(e);
            }
    	}

        try {
            InitialContext ctx = new InitialContext();
            // For sistema "vendas" the lookup name is java:comp/env/jdbc/VENDAS; naming and SQL
            // errors become GenericException.
            DataSource ds = (DataSource) ctx.lookup("java:comp/env/jdbc/" + sistema.toUpperCase());
            Connection con = ds.getConnection();
            if (con == null){
                con = ds.getConnection();
            }
            if (con.isClosed()){
                con = ds.getConnection();
            }
            return con;
        } catch (javax.naming.NamingException e) {
            throw (new GenericException(e, "PoolDB::acquireConnection; " + e.toString()));
        } catch (SQLException e) {
            throw (new GenericException(e, "PoolDB::acquireConnection; " + e.toString()));
        }
    }

    private PoolDB() {
    }


    public static PoolDB getInstance() {
        if (pool == null) {
            pool = new PoolDB();
        }
        return pool;
    }

    public static void releaseConnection(String sistema, java.sql.Connection con) {
        try {
            // Close failures are ignored, and a null connection is skipped.
            if (con != null) {
            	con.close();
            }
        } catch (SQLException e) {
        }
    }
}
