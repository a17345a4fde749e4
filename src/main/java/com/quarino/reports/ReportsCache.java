package com.quarino.reports;

import com.lynxit.xweb.cachemgr.Cache;
import com.lynxit.xweb.cachemgr.CacheManagerInitializer;
import com.quarino.exception.FPMException;
import com.quarino.managers.ConfigManager;
import com.quarino.reports.adapters.ReportEngineAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * Carga centralizada de reports
 * </p>
 */
public final class ReportsCache
{
  /**
   * <p>
   * Nombre de la region de caché de informes
   * </p>
   */
  public static final String REPORTENGINECACHE = "ReportEngineCache";
  
  /**
   * <p>
   * Tiempo de expiración por defecto de la caché en milisegundos
   * </p>
   */
  public static final long DEFAULTEXPIRATIONTIMECACHEMILIS = 5 * 60 * 60 * 1000L; // 5 horas
  
  /**
   * <p>
   * Obtiene la region de cache utilizada para los informes
   * </p>
   * 
   * @return Region de cache de informes
   */
  protected static Cache getCacheRegion()
  {
    Cache reply = null;
    // The first check without the lock keeps the common path fast. The second check under the
    // class lock stops two threads from both adding the region.
    if((reply = CacheManagerInitializer.getCacheManager().getCache(REPORTENGINECACHE)) == null)
    {
      synchronized(ReportsCache.class)
      {
        if((reply = CacheManagerInitializer.getCacheManager().getCache(REPORTENGINECACHE)) == null)
        {
          reply = CacheManagerInitializer.getCacheManager().addCache(REPORTENGINECACHE);
        }
      }
    }
    return reply;
  }
  
  /**
   * <p>
   * Obtiene una plantilla compilada a partir de su nombre
   * </p>
   * 
   * @param _reportTemplateBasePath Path base que contiene el report
   * @param _reportEngine Report engine to process template
   * @param _locale Localización userparams
   * @param _reportTemplate Nombre del report a cargar
   * @return Report report compilado
   * @throws FPMException Error en la carga del report
   */
  public static ReportBean getReport(String _reportTemplateBasePath, ReportEngineAdapter _reportEngine, Locale _locale, String _reportTemplate) throws FPMException
  {
    // The default expiry is 5 * 60 * 60 * 1000 = 18,000,000 ms.
    return getReport(_reportTemplateBasePath, _reportEngine, _locale, _reportTemplate, DEFAULTEXPIRATIONTIMECACHEMILIS);
  }
  
  /**
   * <p>
   * Obtiene una plantilla compilada a partir de su nombre
   * </p>
   * 
   * @param _reportTemplateBasePath Path base que contiene el report
   * @param _reportEngine Report engine to process template
   * @param _locale Localización userparams
   * @param _reportTemplate Nombre del report a cargar
   * @return Report report compilado
   * @throws FPMException Error en la carga del report
   */
  public static ReportBean getReport(String _reportTemplateBasePath, ReportEngineAdapter _reportEngine, Locale _locale, String _reportTemplate, long _expirationCache) throws FPMException
  {
    ReportBean reply = null;
    Cache reportCache = getCacheRegion();
    // The base path and locale are compiled into the entry, so they are part of its key with the
    // template name.
    String cacheKey = _reportTemplateBasePath + "|" + _locale + "|" + _reportTemplate;
    if((reply = (ReportBean)reportCache.get(cacheKey)) == null)
    {
      synchronized(ReportsCache.class)
      {
        // This recheck under the lock makes concurrent misses compile only once. Compilation runs
        // while holding the class-wide lock, so it blocks every other miss.
        if((reply = (ReportBean)reportCache.get(cacheKey)) == null)
        {
          FileInputStream templateStream = null;
          try
          {
            // Plain concatenation with no separator added, so the base path must end with one:
            // "reports/" + "a.jrxml".
            String fullPath = _reportTemplateBasePath + _reportTemplate;
            File templateFile = new File(fullPath);
            if(!templateFile.exists())
            {
              throw new FPMException(ReportsErrorDict.TEMPLATENOTFOUND, new Object[] {_reportTemplate, fullPath});
            }
            if(!templateFile.canRead())
            {
              throw new FPMException(ReportsErrorDict.TEMPLATENOTREADABLE, new Object[] {_reportTemplate, fullPath});
            }
            templateStream = new FileInputStream(templateFile);
            Map<String, Object> basicParameters = new TreeMap<String, Object>();
            basicParameters.put("RESOURCESBASE", _reportTemplateBasePath);
            basicParameters.put("LOCALE", _locale);
            // An explicit null here makes the engine skip REPORT_TIME_ZONE.
            basicParameters.put("TIMEZONE", null);
            basicParameters.put("RESOURCEBUNDLE", ConfigManager.getAvaliableInstance().getBundleName());
            reply = _reportEngine.compileReport(_reportTemplate, templateStream, basicParameters);
            // Expiry is an absolute time: now plus _expirationCache milliseconds.
            reportCache.put(cacheKey, reply, Calendar.getInstance().getTimeInMillis() + _expirationCache);    
          }
          catch(FPMException e)
          {
            // Rethrown unchanged so the two template errors above and the engine's
            // COMPILATIONERROR are not rewrapped by the Throwable catch below.
            throw e;
          }
          catch(FileNotFoundException e)
          {
            // Covers the file vanishing between the exists check and the open.
            throw new FPMException(ReportsErrorDict.TEMPLATENOTFOUND, new Object[] {_reportTemplate, _reportTemplateBasePath + _reportTemplate}, e);
          }
          catch(Throwable e)
          {
            // Anything else, including a failing bundle-name lookup, becomes
            // TEMPLATEPROCESSINGFAIL.
            throw new FPMException(ReportsErrorDict.TEMPLATEPROCESSINGFAIL, new Object[] {_reportTemplate}, e);
          }
          finally
          {
            IOUtils.closeQuietly(templateStream);
          }
        }
      }
    }
    return reply;
  }
}
