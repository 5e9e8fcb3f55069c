/*
 * Abstract base whose subclasses supply a() and a(boolean). Its three dispatch methods wrap this
 * object with a string (and, in one case, a flag) in a task. They either hand the task to an
 * executor or start it as a thread, and if that hand-off throws they report a(false).
 */
package com.baidu.location.e;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public abstract class e
{
  public static int f = a.g;
  private static String a_4 = "10.0.0.172";
  private static int b_3 = 80;
  protected static int o = 0;
  public String g_3 = null;
  public int h = 1;
  public String i = null;
  public Map<String, Object> j_3 = null;
  public String k_3 = null;
  public byte[] l_2 = null;
  public byte[] m_3 = null;
  public String n = null;
  
  public abstract void a();
  
  public void a(ExecutorService paramExecutorService, String paramString)
  {
    try
    {
      paramExecutorService.execute(new h(this, paramString));
      return;
    }
    catch (Throwable localThrowable)
    {
      // Failures in submission, such as an executor rejecting the task or already being shut down,
      // go to the subclass through a(false) instead of to the caller.
      a(false);
    }
  }
  
  public void a(ExecutorService paramExecutorService, boolean paramBoolean, String paramString)
  {
    try
    {
      paramExecutorService.execute(new f(this, paramString, paramBoolean));
      return;
    }
    catch (Throwable localThrowable)
    {
      a(false);
    }
  }
  
  public abstract void a(boolean paramBoolean);
  
  public void b(String paramString)
  {
    try
    {
      new g(this, paramString).start();
      return;
    }
    catch (Throwable localThrowable)
    {
      a(false);
    }
  }
}
