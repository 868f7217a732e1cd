/*
 * Mutable holder for a charge card's number, password and id, together with a top-up amount and
 * the current balance, all as strings. Setters store values as given with no checks, and toString
 * prints every field.
 */
package com.fensaria.chuguotong.vo.entity;

public class ChargeCardEntity extends BaseEntity{
    
    private String	cardNo;
    
    private String	cardPrassword;
    
    private String	cardId;
    
    /** 充值金额*/
    private String	refaMount;
    
    /** 当前余额*/
    private String	currentBalance;

    public String getCardNo() {
    
        return cardNo;
    }

    public void setCardNo(String cardNo) {
    
        this.cardNo = cardNo;
    }

    public String getCardPrassword() {
    
        return cardPrassword;
    }

    public void setCardPrassword(String cardPrassword) {
    
        this.cardPrassword = cardPrassword;
    }

    public String getCardId() {
    
        return cardId;
    }

    public void setCardId(String cardId) {
    
        this.cardId = cardId;
    }

    /**
     * Amount and balance are text; parse them before any arithmetic, as no number format or unit
     * is fixed here.
     */
    public String getRefaMount() {
    
        return refaMount;
    }

    public void setRefaMount(String refaMount) {
    
        this.refaMount = refaMount;
    }

    public String getCurrentBalance() {
    
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
    
        this.currentBalance = currentBalance;
    }

    @Override
    public String toString() {
    
        return "ChargeCardEntity [cardNo=" + cardNo + ", cardPrassword=" + cardPrassword + ", cardId=" + cardId
                + ", refaMount=" + refaMount + ", currentBalance=" + currentBalance + "]";
    }

}
