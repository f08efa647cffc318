package com.dalsavel.tsm.pds.citybus.struct;

/**
 * City settings reply (1037): only "success" travels in the struct; Life360Setting and
 * LoadPageImg are cached by BasePresenter.
 */
public class Struct_360_setting {

    public String success;
}
