/*
 * Holds one chat record's string fields, exposed through getters only. The one-argument
 * constructor sets just he and leaves every other field null.
 */
package com.ixbelor.onetouch;

public class list_chat {
   private String you,he,mess,dat,sended,readed,id;

    public  list_chat(String you,String he,String mess,String dat,String sended,String readed,String id){
        this.you=you;
        this.he=he;
        this.mess=mess;
        this.dat=dat;
        this.sended=sended;
        this.readed=readed;
        this.id=id;

    }
    public  list_chat(String he){
        this.he=he;

    }

    public String getYou() {return you;}
    public String getId() {return id;}
    public String getHe() {return he;}

    public String getMess() {return mess;}

    public String getDat() {return dat;}

    public String getSended() {return sended;}

    public String getReaded() {return readed;}


}
