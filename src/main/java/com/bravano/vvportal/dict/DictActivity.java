package com.bravano.vvportal.dict;

/** Names the app's screens share. */
public class DictActivity {

    /** Fragment tags: each is the fragment's class simple name. */
    public interface FragmentTag {
        String PERSONAL = "PersonalFragment";
    }
}
