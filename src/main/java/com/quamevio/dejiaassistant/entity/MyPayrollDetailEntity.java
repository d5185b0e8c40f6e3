/*
 * A payroll response with one header summary and a list of period rows. The header and the rows
 * share the same salary_a to salary_e and total layout. A row is created either empty, for
 * field-by-field filling, or fully through the seven-argument constructor.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class MyPayrollDetailEntity extends BaseEntity {

    public MyPayrollHeader header;
    public List<MyPayrollDetailItem> items;

    public static class MyPayrollHeader implements Serializable {
        public String period;   //期数
        public String salary_a; //英镑A(上期奖金+本期冻结奖金)
        public String salary_b; //英镑B(本期新增奖金)
        public String salary_c; //欧元C
        public String salary_d; //英镑D(行政及管理费)
        public String salary_e; //英镑E(物流费)
        public String salary_tot; //英镑CHK(A+B-C-D-E)
    }

    public static class MyPayrollDetailItem implements Serializable {
        public String period;   //期数
        public String salary_a; //冻结前英镑+本期冻结英镑奖金
        public String salary_b; //本期英镑
        public String salary_c; //转换为欧元
        public String salary_d; //行政及管理费
        public String salary_e; //物流费
        public String salary_tot; //总额
        public String last_row; //是否为最后一条纪录(0-否, 1-是)

        /**
         * Java supplies no default constructor once another is declared, so this keeps a
         * no-argument way to create a row.
         */
        public MyPayrollDetailItem() {
        }

        // 参数顺序为 a, b, d, e, c
        public MyPayrollDetailItem(String period, String a, String b, String d, String e, String c, String total) {
            this.period = period;
            this.salary_a = a;
            this.salary_b = b;
            this.salary_c = c;
            this.salary_d = d;
            this.salary_e = e;
            this.salary_tot = total;
        }
    }
}
