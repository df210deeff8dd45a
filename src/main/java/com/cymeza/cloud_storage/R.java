package com.cymeza.cloud_storage;

public final class R
{
  public static final class string
  {
    public static int app_name = 2131623980;
    
    private string() {}
  }
  
  private R() {}
}
