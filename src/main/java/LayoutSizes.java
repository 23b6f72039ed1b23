interface LayoutSizes {

   //@formatter:off
   int SIZE_8 = 8;
   int SIZE_3 = 3;
   //@formatter:on

}
