/*
 * Translates a number from 0 to 27 into an Android resource id. One table gives a drawable for the
 * number itself. Eight more give, for each number, the id of a view in a layout: a bet and a get
 * display, an inv bet display, a peilv display, a number image and three bet buttons labelled 5,
 * 20 and 100. Every method is a static switch with one case per number, so the same index picks
 * matching entries across all nine tables, and a caller can use one number to reach its image and
 * each view tied to it. The class holds no state, needs no setup and requires no call order, and
 * any number outside 0 to 27 yields 0 rather than an exception.
 */
package com.yt.pcdd_android.common;

import com.yt.pcdd_android.activity.R;

/**
 * Static lookup helpers only; nothing is instantiated or cached. All nine methods take the same 0
 * to 27 index, and their case lists must stay aligned. Adding a 28th number means adding a case to
 * each method and a matching resource, or that number will map to 0 in every table that lacks it.
 */
public class XY28Util {

    /**
     * 设置开奖结果图片
     */
    public static int setOpenResultImg(int openresult){
        // Returns a drawable id and changes nothing on screen; the caller must apply it, for
        // example with ImageView.setImageResource. The parameter is overwritten in place, so after
        // the switch openresult holds the drawable id, not the number passed in. Example: 13
        // becomes R.drawable.number_13 and that id is returned, while 28 or -1 falls to the
        // default and returns 0.
        switch (openresult){
            case 0:
                // R fields appear only on the right-hand side, never as case labels, and the case
                // labels are plain literals. This switch therefore compiles even where R ids are
                // not final constants, as in Android library modules.
                openresult= R.drawable.number_0;
                break;
            case 1:
                openresult=R.drawable.number_1;
                break;
            case 2:
                openresult=R.drawable.number_2;
                break;
            case 3:
                openresult=R.drawable.number_3;
                break;
            case 4:
                openresult=R.drawable.number_4;
                break;
            case 5:
                openresult=R.drawable.number_5;
                break;
            case 6:
                openresult=R.drawable.number_6;
                break;
            case 7:
                openresult=R.drawable.number_7;
                break;
            case 8:
                openresult=R.drawable.number_8;
                break;
            case 9:
                openresult=R.drawable.number_9;
                break;
            case 10:
                openresult=R.drawable.number_10;
                break;
            case 11:
                openresult=R.drawable.number_11;
                break;
            case 12:
                openresult=R.drawable.number_12;
                break;
            case 13:
                openresult=R.drawable.number_13;
                break;
            case 14:
                openresult=R.drawable.number_14;
                break;
            case 15:
                openresult=R.drawable.number_15;
                break;
            case 16:
                openresult=R.drawable.number_16;
                break;
            case 17:
                openresult=R.drawable.number_17;
                break;
            case 18:
                openresult=R.drawable.number_18;
                break;
            case 19:
                openresult=R.drawable.number_19;
                break;
            case 20:
                openresult=R.drawable.number_20;
                break;
            case 21:
                openresult=R.drawable.number_21;
                break;
            case 22:
                openresult=R.drawable.number_22;
                break;
            case 23:
                openresult=R.drawable.number_23;
                break;
            case 24:
                openresult=R.drawable.number_24;
                break;
            case 25:
                openresult=R.drawable.number_25;
                break;
            case 26:
                openresult=R.drawable.number_26;
                break;
            // 27 is the highest number any table in this class covers; the drawable family runs
            // from number_0 through number_27.
            case 27:
                openresult=R.drawable.number_27;
                break;
            // The default catches every value outside 0 to 27, including negatives. A bad number
            // then produces 0 instead of a drawable id, and no exception is thrown, so callers can
            // test for 0 before using the result.
            default:
                openresult=0;
                break;
        }
        // Each case ends in break and no case falls through, so each input in range maps to
        // exactly one drawable.
        return  openresult;
    }


    /**
     * 设置显示投注结果的TextView的id
     */
    public static  int getsMybeteggs_id(int openresult){
        // id starts at 0, and this switch has no default, so a number outside 0 to 27 leaves it at
        // 0 and the method returns 0. That is the same out-of-range result the methods with an
        // explicit default give. Unlike setOpenResultImg, the parameter is left untouched here and
        // the result lives in a separate local.
        int id=0;
        switch (openresult){
            case 0:
                // Example: 0 gives R.id.show_mybeteggs_0 and 27 gives R.id.show_mybeteggs_27. The
                // suffix of each id matches its case label, which is the rule every table in this
                // class follows.
                id= R.id.show_mybeteggs_0;
                break;
            case 1:
                id=R.id.show_mybeteggs_1;
                break;
            case 2:
                id=R.id.show_mybeteggs_2;
                break;
            case 3:
                id=R.id.show_mybeteggs_3;
                break;
            case 4:
                id=R.id.show_mybeteggs_4;
                break;
            case 5:
                id=R.id.show_mybeteggs_5;
                break;
            case 6:
                id=R.id.show_mybeteggs_6;
                break;
            case 7:
                id=R.id.show_mybeteggs_7;
                break;
            case 8:
                id=R.id.show_mybeteggs_8;
                break;
            case 9:
                id=R.id.show_mybeteggs_9;
                break;
            case 10:
                id=R.id.show_mybeteggs_10;
                break;
            case 11:
                id=R.id.show_mybeteggs_11;
                break;
            case 12:
                id=R.id.show_mybeteggs_12;
                break;
            case 13:
                id=R.id.show_mybeteggs_13;
                break;
            case 14:
                id=R.id.show_mybeteggs_14;
                break;
            case 15:
                id=R.id.show_mybeteggs_15;
                break;
            case 16:
                id=R.id.show_mybeteggs_16;
                break;
            case 17:
                id=R.id.show_mybeteggs_17;
                break;
            case 18:
                id=R.id.show_mybeteggs_18;
                break;
            case 19:
                id=R.id.show_mybeteggs_19;
                break;
            case 20:
                id=R.id.show_mybeteggs_20;
                break;
            case 21:
                id=R.id.show_mybeteggs_21;
                break;
            case 22:
                id=R.id.show_mybeteggs_22;
                break;
            case 23:
                id=R.id.show_mybeteggs_23;
                break;
            case 24:
                id=R.id.show_mybeteggs_24;
                break;
            case 25:
                id=R.id.show_mybeteggs_25;
                break;
            case 26:
                id=R.id.show_mybeteggs_26;
                break;
            case 27:
                id=R.id.show_mybeteggs_27;
                break;
        }
        // Only one assignment runs per call because each case ends in break. A missing break would
        // let the next case overwrite id with the following number's view.
        return  id;
    }

    /**
     * 设置显示获得结果的TextView的id
     */
    public static  int getsMygeteggs_id(int openresult){
        // Same shape as getsMybeteggs_id, including the implicit 0 for out-of-range input, but it
        // reads the show_mygeteggs family. The two methods take the same index, so one number
        // finds both its show_mybeteggs view and its show_mygeteggs view in the layout.
        int id=0;
        switch (openresult){
            case 0:
                id= R.id.show_mygeteggs_0;
                break;
            case 1:
                id=R.id.show_mygeteggs_1;
                break;
            case 2:
                id=R.id.show_mygeteggs_2;
                break;
            case 3:
                id=R.id.show_mygeteggs_3;
                break;
            case 4:
                id=R.id.show_mygeteggs_4;
                break;
            case 5:
                id=R.id.show_mygeteggs_5;
                break;
            case 6:
                id=R.id.show_mygeteggs_6;
                break;
            case 7:
                id=R.id.show_mygeteggs_7;
                break;
            case 8:
                id=R.id.show_mygeteggs_8;
                break;
            case 9:
                id=R.id.show_mygeteggs_9;
                break;
            case 10:
                id=R.id.show_mygeteggs_10;
                break;
            case 11:
                id=R.id.show_mygeteggs_11;
                break;
            case 12:
                id=R.id.show_mygeteggs_12;
                break;
            case 13:
                id=R.id.show_mygeteggs_13;
                break;
            case 14:
                id=R.id.show_mygeteggs_14;
                break;
            case 15:
                id=R.id.show_mygeteggs_15;
                break;
            case 16:
                id=R.id.show_mygeteggs_16;
                break;
            case 17:
                id=R.id.show_mygeteggs_17;
                break;
            case 18:
                id=R.id.show_mygeteggs_18;
                break;
            case 19:
                id=R.id.show_mygeteggs_19;
                break;
            case 20:
                id=R.id.show_mygeteggs_20;
                break;
            case 21:
                id=R.id.show_mygeteggs_21;
                break;
            case 22:
                id=R.id.show_mygeteggs_22;
                break;
            case 23:
                id=R.id.show_mygeteggs_23;
                break;
            case 24:
                id=R.id.show_mygeteggs_24;
                break;
            case 25:
                id=R.id.show_mygeteggs_25;
                break;
            case 26:
                id=R.id.show_mygeteggs_26;
                break;
            case 27:
                id=R.id.show_mygeteggs_27;
                break;
        }
        // Returns 0 for inputs below 0 or above 27, and a caller that receives 0 has no view id
        // for that number.
        return  id;
    }

    /**
     * @return  the id of the TextView which shows the mybeteggs
     */
    public static int getsMyInvbeteggs_id(int openresult){

        // Reuses the parameter as the result, like setOpenResultImg. On return, openresult holds
        // the inv_mybeteggs view id for the number, or 0 from the default branch; for example, 5
        // becomes R.id.inv_mybeteggs_5.
        switch (openresult){
            case 0:
                openresult= R.id.inv_mybeteggs_0;
                break;
            case 1:
                openresult=R.id.inv_mybeteggs_1;
                break;
            case 2:
                openresult=R.id.inv_mybeteggs_2;
                break;
            case 3:
                openresult=R.id.inv_mybeteggs_3;
                break;
            case 4:
                openresult=R.id.inv_mybeteggs_4;
                break;
            case 5:
                openresult=R.id.inv_mybeteggs_5;
                break;
            case 6:
                openresult=R.id.inv_mybeteggs_6;
                break;
            case 7:
                openresult=R.id.inv_mybeteggs_7;
                break;
            case 8:
                openresult=R.id.inv_mybeteggs_8;
                break;
            case 9:
                openresult=R.id.inv_mybeteggs_9;
                break;
            case 10:
                openresult=R.id.inv_mybeteggs_10;
                break;
            case 11:
                openresult=R.id.inv_mybeteggs_11;
                break;
            case 12:
                openresult=R.id.inv_mybeteggs_12;
                break;
            case 13:
                openresult=R.id.inv_mybeteggs_13;
                break;
            case 14:
                openresult=R.id.inv_mybeteggs_14;
                break;
            case 15:
                openresult=R.id.inv_mybeteggs_15;
                break;
            case 16:
                openresult=R.id.inv_mybeteggs_16;
                break;
            case 17:
                openresult=R.id.inv_mybeteggs_17;
                break;
            case 18:
                openresult=R.id.inv_mybeteggs_18;
                break;
            case 19:
                openresult=R.id.inv_mybeteggs_19;
                break;
            case 20:
                openresult=R.id.inv_mybeteggs_20;
                break;
            case 21:
                openresult=R.id.inv_mybeteggs_21;
                break;
            case 22:
                openresult=R.id.inv_mybeteggs_22;
                break;
            case 23:
                openresult=R.id.inv_mybeteggs_23;
                break;
            case 24:
                openresult=R.id.inv_mybeteggs_24;
                break;
            case 25:
                openresult=R.id.inv_mybeteggs_25;
                break;
            case 26:
                openresult=R.id.inv_mybeteggs_26;
                break;
            case 27:
                openresult=R.id.inv_mybeteggs_27;
                break;
            // This explicit default gives the same result as the zero-initialised local in
            // getsMybeteggs_id and getsMygeteggs_id. As a result, every view-id method agrees on 0
            // for unknown numbers.
            default:
                openresult=0;
                break;
        }
        return  openresult;
    }

    /**
     * 投注赔率的id
     */
    public static int getsMyPeilv_id(int openresult){
        // Looks up the inv_peilv view for the number, indexed the same way as the inv_mybeteggs
        // and inv_numberimg tables. Index 13 here and in those methods therefore points at three
        // views for the same number. Example: 13 gives R.id.inv_peilv_13, while 30 gives 0.
        switch (openresult){
            case 0:
                openresult= R.id.inv_peilv_0;
                break;
            case 1:
                openresult=R.id.inv_peilv_1;
                break;
            case 2:
                openresult=R.id.inv_peilv_2;
                break;
            case 3:
                openresult=R.id.inv_peilv_3;
                break;
            case 4:
                openresult=R.id.inv_peilv_4;
                break;
            case 5:
                openresult=R.id.inv_peilv_5;
                break;
            case 6:
                openresult=R.id.inv_peilv_6;
                break;
            case 7:
                openresult=R.id.inv_peilv_7;
                break;
            case 8:
                openresult=R.id.inv_peilv_8;
                break;
            case 9:
                openresult=R.id.inv_peilv_9;
                break;
            case 10:
                openresult=R.id.inv_peilv_10;
                break;
            case 11:
                openresult=R.id.inv_peilv_11;
                break;
            case 12:
                openresult=R.id.inv_peilv_12;
                break;
            case 13:
                openresult=R.id.inv_peilv_13;
                break;
            case 14:
                openresult=R.id.inv_peilv_14;
                break;
            case 15:
                openresult=R.id.inv_peilv_15;
                break;
            case 16:
                openresult=R.id.inv_peilv_16;
                break;
            case 17:
                openresult=R.id.inv_peilv_17;
                break;
            case 18:
                openresult=R.id.inv_peilv_18;
                break;
            case 19:
                openresult=R.id.inv_peilv_19;
                break;
            case 20:
                openresult=R.id.inv_peilv_20;
                break;
            case 21:
                openresult=R.id.inv_peilv_21;
                break;
            case 22:
                openresult=R.id.inv_peilv_22;
                break;
            case 23:
                openresult=R.id.inv_peilv_23;
                break;
            case 24:
                openresult=R.id.inv_peilv_24;
                break;
            case 25:
                openresult=R.id.inv_peilv_25;
                break;
            case 26:
                openresult=R.id.inv_peilv_26;
                break;
            case 27:
                openresult=R.id.inv_peilv_27;
                break;
            // Values above 27 or below 0 land here. Nothing is logged or thrown, so the caller
            // decides what a 0 means.
            default:
                openresult=0;
                break;
        }
        return  openresult;
    }

    /**
     * Returns the inv_numberimg view id for a number from 0 to 27, or 0 for anything else,
     * overwriting the parameter as the result. This gives the id of the view for a number, while
     * setOpenResultImg gives the drawable for it, so a caller can combine the two results for the
     * same index. Example: 4 yields R.id.inv_numberimg_4 here and R.drawable.number_4 there.
     */
    public static int getsMyInv_Numberimg_id(int openresult){
        switch (openresult){
            case 0:
                openresult= R.id.inv_numberimg_0;
                break;
            case 1:
                openresult=R.id.inv_numberimg_1;
                break;
            case 2:
                openresult=R.id.inv_numberimg_2;
                break;
            case 3:
                openresult=R.id.inv_numberimg_3;
                break;
            case 4:
                openresult=R.id.inv_numberimg_4;
                break;
            case 5:
                openresult=R.id.inv_numberimg_5;
                break;
            case 6:
                openresult=R.id.inv_numberimg_6;
                break;
            case 7:
                openresult=R.id.inv_numberimg_7;
                break;
            case 8:
                openresult=R.id.inv_numberimg_8;
                break;
            case 9:
                openresult=R.id.inv_numberimg_9;
                break;
            case 10:
                openresult=R.id.inv_numberimg_10;
                break;
            case 11:
                openresult=R.id.inv_numberimg_11;
                break;
            case 12:
                openresult=R.id.inv_numberimg_12;
                break;
            case 13:
                openresult=R.id.inv_numberimg_13;
                break;
            case 14:
                openresult=R.id.inv_numberimg_14;
                break;
            case 15:
                openresult=R.id.inv_numberimg_15;
                break;
            case 16:
                openresult=R.id.inv_numberimg_16;
                break;
            case 17:
                openresult=R.id.inv_numberimg_17;
                break;
            case 18:
                openresult=R.id.inv_numberimg_18;
                break;
            case 19:
                openresult=R.id.inv_numberimg_19;
                break;
            case 20:
                openresult=R.id.inv_numberimg_20;
                break;
            case 21:
                openresult=R.id.inv_numberimg_21;
                break;
            case 22:
                openresult=R.id.inv_numberimg_22;
                break;
            case 23:
                openresult=R.id.inv_numberimg_23;
                break;
            case 24:
                openresult=R.id.inv_numberimg_24;
                break;
            case 25:
                openresult=R.id.inv_numberimg_25;
                break;
            case 26:
                openresult=R.id.inv_numberimg_26;
                break;
            case 27:
                openresult=R.id.inv_numberimg_27;
                break;
            // Out-of-range input yields 0 here too, so every table in the class reports a missing
            // number the same way.
            default:
                openresult=0;
                break;
        }
        return  openresult;
    }


    /**
     * @return the id of the 5-egg bet button for the given number
     */
    public static int  getsMyInvbeteggsBtn5_id(int openresult){
        // Returns the inv_mybeteggsbtn_5 id for the number. The 20 and 100 methods below follow
        // the same 0 to 27 cases with their own id families, so the three together address the
        // three button views of one number. Example: 9 gives R.id.inv_mybeteggsbtn_5_9.
        switch (openresult){
            case 0:
                openresult= R.id.inv_mybeteggsbtn_5_0;
                break;
            case 1:
                openresult=R.id.inv_mybeteggsbtn_5_1;
                break;
            case 2:
                openresult=R.id.inv_mybeteggsbtn_5_2;
                break;
            case 3:
                openresult=R.id.inv_mybeteggsbtn_5_3;
                break;
            case 4:
                openresult=R.id.inv_mybeteggsbtn_5_4;
                break;
            case 5:
                openresult=R.id.inv_mybeteggsbtn_5_5;
                break;
            case 6:
                openresult=R.id.inv_mybeteggsbtn_5_6;
                break;
            case 7:
                openresult=R.id.inv_mybeteggsbtn_5_7;
                break;
            case 8:
                openresult=R.id.inv_mybeteggsbtn_5_8;
                break;
            case 9:
                openresult=R.id.inv_mybeteggsbtn_5_9;
                break;
            case 10:
                openresult=R.id.inv_mybeteggsbtn_5_10;
                break;
            case 11:
                openresult=R.id.inv_mybeteggsbtn_5_11;
                break;
            case 12:
                openresult=R.id.inv_mybeteggsbtn_5_12;
                break;
            case 13:
                openresult=R.id.inv_mybeteggsbtn_5_13;
                break;
            case 14:
                openresult=R.id.inv_mybeteggsbtn_5_14;
                break;
            case 15:
                openresult=R.id.inv_mybeteggsbtn_5_15;
                break;
            case 16:
                openresult=R.id.inv_mybeteggsbtn_5_16;
                break;
            case 17:
                openresult=R.id.inv_mybeteggsbtn_5_17;
                break;
            case 18:
                openresult=R.id.inv_mybeteggsbtn_5_18;
                break;
            case 19:
                openresult=R.id.inv_mybeteggsbtn_5_19;
                break;
            case 20:
                openresult=R.id.inv_mybeteggsbtn_5_20;
                break;
            case 21:
                openresult=R.id.inv_mybeteggsbtn_5_21;
                break;
            case 22:
                openresult=R.id.inv_mybeteggsbtn_5_22;
                break;
            case 23:
                openresult=R.id.inv_mybeteggsbtn_5_23;
                break;
            case 24:
                openresult=R.id.inv_mybeteggsbtn_5_24;
                break;
            case 25:
                openresult=R.id.inv_mybeteggsbtn_5_25;
                break;
            case 26:
                openresult=R.id.inv_mybeteggsbtn_5_26;
                break;
            case 27:
                openresult=R.id.inv_mybeteggsbtn_5_27;
                break;
            // The default maps anything outside 0 to 27 to 0, so a bad index never selects a
            // neighbouring number's button.
            default:
                openresult=0;
                break;
        }
        return  openresult;
    }

    /**
     * Same lookup as getsMyInvbeteggsBtn5_id, but for the inv_mybeteggsbtn_20 family. Numbers 0 to
     * 27 map to the matching suffix, for example 20 gives R.id.inv_mybeteggsbtn_20_20, and any
     * other value returns 0. The parameter is reused as the result, so its input value is gone
     * after the switch.
     */
    public static int  getsMyInvbeteggsBtn20_id(int openresult){
        switch (openresult){
            case 0:
                openresult= R.id.inv_mybeteggsbtn_20_0;
                break;
            case 1:
                openresult=R.id.inv_mybeteggsbtn_20_1;
                break;
            case 2:
                openresult=R.id.inv_mybeteggsbtn_20_2;
                break;
            case 3:
                openresult=R.id.inv_mybeteggsbtn_20_3;
                break;
            case 4:
                openresult=R.id.inv_mybeteggsbtn_20_4;
                break;
            case 5:
                openresult=R.id.inv_mybeteggsbtn_20_5;
                break;
            case 6:
                openresult=R.id.inv_mybeteggsbtn_20_6;
                break;
            case 7:
                openresult=R.id.inv_mybeteggsbtn_20_7;
                break;
            case 8:
                openresult=R.id.inv_mybeteggsbtn_20_8;
                break;
            case 9:
                openresult=R.id.inv_mybeteggsbtn_20_9;
                break;
            case 10:
                openresult=R.id.inv_mybeteggsbtn_20_10;
                break;
            case 11:
                openresult=R.id.inv_mybeteggsbtn_20_11;
                break;
            case 12:
                openresult=R.id.inv_mybeteggsbtn_20_12;
                break;
            case 13:
                openresult=R.id.inv_mybeteggsbtn_20_13;
                break;
            case 14:
                openresult=R.id.inv_mybeteggsbtn_20_14;
                break;
            case 15:
                openresult=R.id.inv_mybeteggsbtn_20_15;
                break;
            case 16:
                openresult=R.id.inv_mybeteggsbtn_20_16;
                break;
            case 17:
                openresult=R.id.inv_mybeteggsbtn_20_17;
                break;
            case 18:
                openresult=R.id.inv_mybeteggsbtn_20_18;
                break;
            case 19:
                openresult=R.id.inv_mybeteggsbtn_20_19;
                break;
            case 20:
                openresult=R.id.inv_mybeteggsbtn_20_20;
                break;
            case 21:
                openresult=R.id.inv_mybeteggsbtn_20_21;
                break;
            case 22:
                openresult=R.id.inv_mybeteggsbtn_20_22;
                break;
            case 23:
                openresult=R.id.inv_mybeteggsbtn_20_23;
                break;
            case 24:
                openresult=R.id.inv_mybeteggsbtn_20_24;
                break;
            case 25:
                openresult=R.id.inv_mybeteggsbtn_20_25;
                break;
            case 26:
                openresult=R.id.inv_mybeteggsbtn_20_26;
                break;
            case 27:
                openresult=R.id.inv_mybeteggsbtn_20_27;
                break;
            // A negative or too-large index ends here with 0, matching the 5-button table for the
            // same input.
            default:
                openresult=0;
                break;
        }
        return  openresult;
    }

    /**
     * Third button table, inv_mybeteggsbtn_100, kept in step with the 5 and 20 tables so the same
     * index gives the three buttons of one number. For example, 27 yields
     * R.id.inv_mybeteggsbtn_100_27 here, R.id.inv_mybeteggsbtn_20_27 and
     * R.id.inv_mybeteggsbtn_5_27 from the other two. Inputs outside 0 to 27 return 0.
     */
    public static int  getsMyInvbeteggsBtn100_id(int openresult){
        switch (openresult){
            case 0:
                openresult= R.id.inv_mybeteggsbtn_100_0;
                break;
            case 1:
                openresult=R.id.inv_mybeteggsbtn_100_1;
                break;
            case 2:
                openresult=R.id.inv_mybeteggsbtn_100_2;
                break;
            case 3:
                openresult=R.id.inv_mybeteggsbtn_100_3;
                break;
            case 4:
                openresult=R.id.inv_mybeteggsbtn_100_4;
                break;
            case 5:
                openresult=R.id.inv_mybeteggsbtn_100_5;
                break;
            case 6:
                openresult=R.id.inv_mybeteggsbtn_100_6;
                break;
            case 7:
                openresult=R.id.inv_mybeteggsbtn_100_7;
                break;
            case 8:
                openresult=R.id.inv_mybeteggsbtn_100_8;
                break;
            case 9:
                openresult=R.id.inv_mybeteggsbtn_100_9;
                break;
            case 10:
                openresult=R.id.inv_mybeteggsbtn_100_10;
                break;
            case 11:
                openresult=R.id.inv_mybeteggsbtn_100_11;
                break;
            case 12:
                openresult=R.id.inv_mybeteggsbtn_100_12;
                break;
            case 13:
                openresult=R.id.inv_mybeteggsbtn_100_13;
                break;
            case 14:
                openresult=R.id.inv_mybeteggsbtn_100_14;
                break;
            case 15:
                openresult=R.id.inv_mybeteggsbtn_100_15;
                break;
            case 16:
                openresult=R.id.inv_mybeteggsbtn_100_16;
                break;
            case 17:
                openresult=R.id.inv_mybeteggsbtn_100_17;
                break;
            case 18:
                openresult=R.id.inv_mybeteggsbtn_100_18;
                break;
            case 19:
                openresult=R.id.inv_mybeteggsbtn_100_19;
                break;
            case 20:
                openresult=R.id.inv_mybeteggsbtn_100_20;
                break;
            case 21:
                openresult=R.id.inv_mybeteggsbtn_100_21;
                break;
            case 22:
                openresult=R.id.inv_mybeteggsbtn_100_22;
                break;
            case 23:
                openresult=R.id.inv_mybeteggsbtn_100_23;
                break;
            case 24:
                openresult=R.id.inv_mybeteggsbtn_100_24;
                break;
            case 25:
                openresult=R.id.inv_mybeteggsbtn_100_25;
                break;
            case 26:
                openresult=R.id.inv_mybeteggsbtn_100_26;
                break;
            case 27:
                openresult=R.id.inv_mybeteggsbtn_100_27;
                break;
            // A number with no case, such as 28, ends here and the method returns 0.
            default:
                openresult=0;
                break;
        }
        // Returns the button id chosen above or 0. Nothing else is computed, so the result depends
        // only on the argument and repeated calls with the same number give the same id.
        return  openresult;
    }
}
