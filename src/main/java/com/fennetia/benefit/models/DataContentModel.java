/*
 * Groups eight integer values, such as age, payment and period along with saving, insurance and
 * income amounts, into one object with public mutable fields.
 */
package com.fennetia.benefit.models;

public class DataContentModel {
    /**
     * The fields are boxed Integer, so they stay null after the no-arg constructor. The full
     * constructor autoboxes all eight arguments, so none of them is null.
     */
    public Integer age;
    public Integer payment;
    public Integer period;
    public Integer savingValue;
    public Integer insuranceValue;
    public Integer otherReasonsProvision;
    public Integer incomeInsuranceGuaranteed;
    public Integer incomeInsuranceInvestment;

    public DataContentModel() {
    }

    public DataContentModel(int age, int payment, int period, int savingValue,
                            int insuranceValue, int otherReasonsProvision, int incomeInsuranceGuaranteed,
                            int incomeInsuranceInvestment) {
        this.age = age;
        this.payment = payment;
        this.period = period;
        this.savingValue = savingValue;
        this.insuranceValue = insuranceValue;
        this.otherReasonsProvision = otherReasonsProvision;
        this.incomeInsuranceGuaranteed = incomeInsuranceGuaranteed;
        this.incomeInsuranceInvestment = incomeInsuranceInvestment;
    }

}
