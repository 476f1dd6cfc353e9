/*
 * Shifts each character of a six-character string by 15 plus three times its index, so 'a' at
 * index 0 becomes 'p'. decrypt subtracts the same amounts, and any other length gives null.
 */
package taldatra;

/**
 * Cifrado ultra pobre para las contraseñas.
 */
class passCrypt
{  
  public static String encrypt(String pass)
  {
      if(pass.length()!=6)
          return null;
      String ret="";
      for(int i=0;i<6;i++)
          ret+=(char)(pass.charAt(i) + 15 + i*3);
      return ret;
  }
  public static String decrypt(String pass)
  {
      if(pass.length()!=6)
          return null;
      String ret="";
      for(int i=0;i<6;i++)
          ret+=(char)(pass.charAt(i) - 15 - i*3);
      return ret;
  }
}
