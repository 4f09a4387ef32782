/*
 * Holds one history entry as eight strings: name, tranche, type, numero, date, tel, statut and
 * chemin. They are fixed by the constructor and read back through getters, with no setters.
 */
package com.wellarex.wellarex.list;

public class GetItemHistory {
    private String name;
    private String tranche;
    private String type;
    private String numero;
    private String date;
    private String tel;
    private String statut;
    private String chemin;

    /**
     * Arguments are stored in the order given, so callers must pass all eight strings in this
     * exact order.
     */
    public GetItemHistory(String name, String tranche, String type, String numero, String date, String tel, String statut, String chemin) {
        this.name = name;
        this.tranche = tranche;
        this.type = type;
        this.numero = numero;
        this.date = date;
        this.tel = tel;
        this.statut = statut;
        this.chemin = chemin;
    }

    public String getName() {
        return name;
    }

    public String getTranche() {
        return tranche;
    }

    public String getType() {
        return type;
    }

    public String getNumero() {
        return numero;
    }

    public String getDate() {
        return date;
    }

    public String getTel() {
        return tel;
    }

    public String getStatut() {
        return statut;
    }

    public String getChemin() {
        return chemin;
    }
}
