package com.quarino.hbt.dialects;

import java.sql.Types;

import org.hibernate.dialect.MySQL5InnoDBDialect;

/**
 * <p>Estende <code>org.hibernate.dialect.MySQL5InnoDBDialect</code>.</p>
 * <p>Permette di mappare tinyint(1) con il tipo BOOLEAN per il 
 * wrapper boolean.</p>
 * 
 */
public class MySQLInnoDBLynxDialect extends MySQL5InnoDBDialect
	{
		
		/**
		 * Maps JDBC BIT to tinyint(1) so boolean properties use that column type.
		 */
		public MySQLInnoDBLynxDialect() 
									{
										super();
										
										registerColumnType( Types.BIT, "tinyint(1)" ); 
									}
		
	}
