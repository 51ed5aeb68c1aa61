/*
 * Holds a flat table of static integer constants and static integer arrays, with no methods and no
 * instance state, so it exists only to be read through its fields. The ID_ fields are compile-time
 * constants, so the compiler copies their numbers into every class that reads them. The STYLEABLE_
 * arrays are built once, when the class is first initialised, and every reader then shares the
 * same array objects. The code here does not link the two groups, so what any value means depends
 * only on the code that reads it.
 */
package app.res;

/**
 * Being abstract blocks direct instantiation with new, but the implicit constructor still allows
 * subclassing. Every member is static, so reading a value never requires an object of this type.
 */
public abstract class ResourceIds {
    /**
     * Declarations are ordered by name as text, not by number: ID_1 is followed by ID_10 and
     * ID_100, and ID_2 appears only after ID_199. To find a constant, read its digits left to
     * right.
     */
    public static final int ID_1 = 3;

    /**
     * Values are not unique. ID_10 and ID_113 both hold 27, and many constants hold 0, so a number
     * read at runtime cannot be mapped back to a single name.
     */
    public static final int ID_10 = 27;

    public static final int ID_100 = 37;

    /**
     * A static final int set from a literal is inlined wherever it is read, so a reader holds the
     * number itself rather than a field lookup. After a value here changes, every class that reads
     * it must be recompiled, or it keeps using the old number.
     */
    public static final int ID_101 = 0;

    public static final int ID_102 = 1;

    public static final int ID_103 = 26;

    public static final int ID_104 = 7;

    public static final int ID_105 = 8;

    public static final int ID_106 = 16;

    public static final int ID_107 = 70;

    public static final int ID_108 = 6;

    public static final int ID_109 = 15;

    public static final int ID_11 = 0;

    public static final int ID_110 = 39;

    public static final int ID_111 = 1;

    public static final int ID_112 = 2;

    public static final int ID_113 = 27;

    public static final int ID_114 = 8;

    public static final int ID_115 = 9;

    public static final int ID_116 = 17;

    public static final int ID_117 = 71;

    public static final int ID_118 = 7;

    public static final int ID_119 = 16;

    public static final int ID_12 = 2;

    public static final int ID_120 = 40;

    public static final int ID_121 = 2;

    public static final int ID_122 = 3;

    public static final int ID_123 = 28;

    public static final int ID_124 = 9;

    public static final int ID_125 = 10;

    public static final int ID_126 = 18;

    public static final int ID_127 = 72;

    public static final int ID_128 = 8;

    public static final int ID_129 = 17;

    public static final int ID_13 = 2;

    public static final int ID_130 = 41;

    public static final int ID_131 = 3;

    public static final int ID_132 = 4;

    public static final int ID_133 = 0;

    public static final int ID_134 = 31;

    public static final int ID_135 = 10;

    public static final int ID_136 = 11;

    public static final int ID_137 = 19;

    public static final int ID_138 = 73;

    public static final int ID_139 = 9;

    public static final int ID_14 = 16;

    public static final int ID_140 = 18;

    public static final int ID_141 = 4;

    public static final int ID_142 = 5;

    public static final int ID_143 = 1;

    public static final int ID_144 = 32;

    public static final int ID_145 = 11;

    public static final int ID_146 = 12;

    public static final int ID_147 = 20;

    public static final int ID_148 = 10;

    public static final int ID_149 = 19;

    public static final int ID_15 = 4;

    public static final int ID_150 = 0;

    public static final int ID_151 = 6;

    public static final int ID_152 = 2;

    public static final int ID_153 = 33;

    public static final int ID_154 = 12;

    public static final int ID_155 = 13;

    public static final int ID_156 = 21;

    public static final int ID_157 = 0;

    public static final int ID_158 = 11;

    public static final int ID_159 = 20;

    public static final int ID_16 = 6;

    public static final int ID_160 = 0;

    public static final int ID_161 = 1;

    public static final int ID_162 = 7;

    public static final int ID_163 = 3;

    public static final int ID_164 = 34;

    public static final int ID_165 = 13;

    public static final int ID_166 = 14;

    public static final int ID_167 = 22;

    public static final int ID_168 = 1;

    public static final int ID_169 = 12;

    public static final int ID_17 = 58;

    public static final int ID_170 = 21;

    public static final int ID_171 = 1;

    public static final int ID_172 = 0;

    public static final int ID_173 = 8;

    public static final int ID_174 = 4;

    public static final int ID_175 = 35;

    public static final int ID_176 = 14;

    public static final int ID_177 = 15;

    public static final int ID_178 = 23;

    public static final int ID_179 = 2;

    public static final int ID_18 = 5;

    public static final int ID_180 = 13;

    public static final int ID_181 = 23;

    public static final int ID_182 = 2;

    public static final int ID_183 = 0;

    public static final int ID_184 = 1;

    public static final int ID_185 = 9;

    public static final int ID_186 = 15;

    public static final int ID_187 = 16;

    public static final int ID_188 = 24;

    public static final int ID_189 = 14;

    public static final int ID_19 = 28;

    public static final int ID_190 = 1;

    public static final int ID_191 = 2;

    public static final int ID_192 = 0;

    public static final int ID_193 = 16;

    public static final int ID_194 = 17;

    public static final int ID_195 = 25;

    public static final int ID_196 = 15;

    public static final int ID_197 = 0;

    public static final int ID_198 = 2;

    public static final int ID_199 = 3;

    /**
     * This is where the text ordering places ID_2: after ID_199 and before ID_20, not next to
     * ID_1.
     */
    public static final int ID_2 = 26;

    public static final int ID_20 = 1;

    public static final int ID_200 = 1;

    public static final int ID_201 = 17;

    public static final int ID_202 = 18;

    public static final int ID_203 = 26;

    public static final int ID_204 = 0;

    public static final int ID_205 = 16;

    public static final int ID_206 = 1;

    public static final int ID_207 = 3;

    public static final int ID_208 = 4;

    public static final int ID_209 = 0;

    public static final int ID_21 = 3;

    public static final int ID_210 = 2;

    public static final int ID_211 = 18;

    public static final int ID_212 = 19;

    public static final int ID_213 = 27;

    public static final int ID_214 = 1;

    public static final int ID_215 = 17;

    public static final int ID_216 = 4;

    public static final int ID_217 = 5;

    public static final int ID_218 = 1;

    public static final int ID_219 = 3;

    public static final int ID_22 = 3;

    public static final int ID_220 = 19;

    public static final int ID_221 = 20;

    public static final int ID_222 = 28;

    public static final int ID_223 = 2;

    public static final int ID_224 = 18;

    public static final int ID_225 = 0;

    public static final int ID_226 = 0;

    public static final int ID_227 = 5;

    public static final int ID_228 = 6;

    public static final int ID_229 = 2;

    public static final int ID_23 = 17;

    public static final int ID_230 = 4;

    public static final int ID_231 = 20;

    public static final int ID_232 = 21;

    public static final int ID_233 = 29;

    public static final int ID_234 = 3;

    public static final int ID_235 = 19;

    public static final int ID_236 = 1;

    public static final int ID_237 = 6;

    public static final int ID_238 = 3;

    public static final int ID_239 = 5;

    public static final int ID_24 = 5;

    public static final int ID_240 = 0;

    public static final int ID_241 = 21;

    public static final int ID_242 = 22;

    public static final int ID_243 = 30;

    public static final int ID_244 = 4;

    public static final int ID_245 = 20;

    public static final int ID_246 = 2;

    public static final int ID_247 = 7;

    public static final int ID_248 = 0;

    public static final int ID_249 = 4;

    public static final int ID_25 = 7;

    public static final int ID_250 = 6;

    public static final int ID_251 = 22;

    public static final int ID_252 = 23;

    public static final int ID_253 = 31;

    public static final int ID_254 = 5;

    public static final int ID_255 = 21;

    public static final int ID_256 = 0;

    public static final int ID_257 = 8;

    public static final int ID_258 = 1;

    public static final int ID_259 = 6;

    public static final int ID_26 = 59;

    public static final int ID_260 = 7;

    public static final int ID_261 = 0;

    public static final int ID_262 = 23;

    public static final int ID_263 = 24;

    public static final int ID_264 = 32;

    public static final int ID_265 = 6;

    public static final int ID_266 = 22;

    public static final int ID_267 = 1;

    public static final int ID_268 = 0;

    public static final int ID_269 = 9;

    public static final int ID_27 = 6;

    public static final int ID_270 = 2;

    public static final int ID_271 = 7;

    public static final int ID_272 = 8;

    public static final int ID_273 = 1;

    public static final int ID_274 = 24;

    public static final int ID_275 = 25;

    public static final int ID_276 = 33;

    public static final int ID_277 = 7;

    public static final int ID_278 = 23;

    public static final int ID_279 = 3;

    public static final int ID_28 = 29;

    public static final int ID_280 = 1;

    public static final int ID_281 = 10;

    public static final int ID_282 = 3;

    public static final int ID_283 = 8;

    public static final int ID_284 = 9;

    public static final int ID_285 = 25;

    public static final int ID_286 = 26;

    public static final int ID_287 = 34;

    public static final int ID_288 = 8;

    public static final int ID_289 = 24;

    public static final int ID_29 = 4;

    public static final int ID_290 = 4;

    public static final int ID_291 = 2;

    public static final int ID_292 = 11;

    public static final int ID_293 = 4;

    public static final int ID_294 = 9;

    public static final int ID_295 = 10;

    public static final int ID_296 = 26;

    public static final int ID_297 = 35;

    public static final int ID_298 = 25;

    public static final int ID_299 = 5;

    public static final int ID_3 = 1;

    public static final int ID_30 = 4;

    public static final int ID_300 = 3;

    public static final int ID_301 = 12;

    public static final int ID_302 = 5;

    public static final int ID_303 = 10;

    public static final int ID_304 = 11;

    public static final int ID_305 = 0;

    public static final int ID_306 = 27;

    public static final int ID_307 = 0;

    public static final int ID_308 = 36;

    public static final int ID_309 = 26;

    public static final int ID_31 = 18;

    public static final int ID_310 = 6;

    public static final int ID_311 = 4;

    public static final int ID_312 = 15;

    public static final int ID_313 = 6;

    public static final int ID_314 = 12;

    public static final int ID_315 = 28;

    public static final int ID_316 = 1;

    public static final int ID_317 = 37;

    public static final int ID_318 = 7;

    public static final int ID_319 = 5;

    public static final int ID_32 = 6;

    public static final int ID_320 = 16;

    public static final int ID_321 = 7;

    public static final int ID_322 = 13;

    public static final int ID_323 = 0;

    public static final int ID_324 = 29;

    public static final int ID_325 = 2;

    public static final int ID_326 = 38;

    public static final int ID_327 = 1;

    public static final int ID_328 = 8;

    public static final int ID_329 = 6;

    public static final int ID_33 = 0;

    public static final int ID_330 = 8;

    public static final int ID_331 = 14;

    public static final int ID_332 = 3;

    public static final int ID_333 = 39;

    public static final int ID_334 = 2;

    public static final int ID_335 = 9;

    public static final int ID_336 = 7;

    public static final int ID_337 = 0;

    public static final int ID_338 = 9;

    public static final int ID_339 = 0;

    public static final int ID_34 = 8;

    public static final int ID_340 = 15;

    public static final int ID_341 = 0;

    public static final int ID_342 = 4;

    public static final int ID_343 = 40;

    public static final int ID_344 = 3;

    public static final int ID_345 = 10;

    public static final int ID_346 = 8;

    public static final int ID_347 = 10;

    public static final int ID_348 = 1;

    public static final int ID_349 = 0;

    public static final int ID_35 = 60;

    public static final int ID_350 = 5;

    public static final int ID_351 = 41;

    public static final int ID_352 = 0;

    public static final int ID_353 = 4;

    public static final int ID_354 = 11;

    public static final int ID_355 = 9;

    public static final int ID_356 = 11;

    public static final int ID_357 = 1;

    public static final int ID_358 = 6;

    public static final int ID_359 = 42;

    public static final int ID_36 = 7;

    public static final int ID_360 = 1;

    public static final int ID_361 = 5;

    public static final int ID_362 = 12;

    public static final int ID_363 = 10;

    public static final int ID_364 = 12;

    public static final int ID_365 = 0;

    public static final int ID_366 = 1;

    public static final int ID_367 = 2;

    public static final int ID_368 = 7;

    public static final int ID_369 = 43;

    public static final int ID_37 = 30;

    public static final int ID_370 = 2;

    public static final int ID_371 = 6;

    public static final int ID_372 = 13;

    public static final int ID_373 = 11;

    public static final int ID_374 = 13;

    public static final int ID_375 = 1;

    public static final int ID_376 = 2;

    public static final int ID_377 = 0;

    public static final int ID_378 = 3;

    public static final int ID_379 = 8;

    public static final int ID_38 = 5;

    public static final int ID_380 = 44;

    public static final int ID_381 = 3;

    public static final int ID_382 = 7;

    public static final int ID_383 = 14;

    public static final int ID_384 = 12;

    public static final int ID_385 = 0;

    public static final int ID_386 = 14;

    public static final int ID_387 = 3;

    public static final int ID_388 = 1;

    public static final int ID_389 = 4;

    public static final int ID_39 = 19;

    public static final int ID_390 = 9;

    public static final int ID_391 = 45;

    public static final int ID_392 = 4;

    public static final int ID_393 = 8;

    public static final int ID_394 = 15;

    public static final int ID_395 = 13;

    public static final int ID_396 = 1;

    public static final int ID_397 = 15;

    public static final int ID_398 = 4;

    public static final int ID_399 = 2;

    public static final int ID_4 = 1;

    public static final int ID_40 = 1;

    public static final int ID_400 = 5;

    public static final int ID_401 = 10;

    public static final int ID_402 = 46;

    public static final int ID_403 = 5;

    public static final int ID_404 = 9;

    public static final int ID_405 = 16;

    public static final int ID_406 = 14;

    public static final int ID_407 = 2;

    public static final int ID_408 = 16;

    public static final int ID_409 = 0;

    public static final int ID_41 = 9;

    public static final int ID_410 = 5;

    public static final int ID_411 = 3;

    public static final int ID_412 = 6;

    public static final int ID_413 = 12;

    public static final int ID_414 = 47;

    public static final int ID_415 = 6;

    public static final int ID_416 = 17;

    public static final int ID_417 = 15;

    public static final int ID_418 = 19;

    public static final int ID_419 = 1;

    public static final int ID_42 = 61;

    public static final int ID_420 = 6;

    public static final int ID_421 = 4;

    public static final int ID_422 = 7;

    public static final int ID_423 = 14;

    public static final int ID_424 = 48;

    public static final int ID_425 = 7;

    public static final int ID_426 = 18;

    public static final int ID_427 = 16;

    public static final int ID_428 = 20;

    public static final int ID_429 = 2;

    public static final int ID_43 = 8;

    public static final int ID_430 = 7;

    public static final int ID_431 = 5;

    public static final int ID_432 = 8;

    public static final int ID_433 = 49;

    public static final int ID_434 = 8;

    public static final int ID_435 = 0;

    public static final int ID_436 = 19;

    public static final int ID_437 = 17;

    public static final int ID_438 = 21;

    public static final int ID_439 = 8;

    public static final int ID_44 = 31;

    public static final int ID_440 = 6;

    public static final int ID_441 = 9;

    public static final int ID_442 = 0;

    public static final int ID_443 = 50;

    public static final int ID_444 = 1;

    public static final int ID_445 = 20;

    public static final int ID_446 = 18;

    public static final int ID_447 = 0;

    public static final int ID_448 = 9;

    public static final int ID_449 = 7;

    public static final int ID_45 = 7;

    public static final int ID_450 = 51;

    public static final int ID_451 = 2;

    public static final int ID_452 = 21;

    public static final int ID_453 = 19;

    public static final int ID_454 = 0;

    public static final int ID_455 = 1;

    public static final int ID_456 = 10;

    public static final int ID_457 = 8;

    public static final int ID_458 = 0;

    public static final int ID_459 = 52;

    public static final int ID_46 = 20;

    public static final int ID_460 = 0;

    public static final int ID_461 = 22;

    public static final int ID_462 = 20;

    public static final int ID_463 = 1;

    public static final int ID_464 = 2;

    public static final int ID_465 = 11;

    public static final int ID_466 = 9;

    public static final int ID_467 = 1;

    public static final int ID_468 = 53;

    public static final int ID_469 = 1;

    public static final int ID_47 = 0;

    public static final int ID_470 = 0;

    public static final int ID_471 = 23;

    public static final int ID_472 = 21;

    public static final int ID_473 = 2;

    public static final int ID_474 = 12;

    public static final int ID_475 = 2;

    public static final int ID_476 = 54;

    public static final int ID_477 = 2;

    public static final int ID_478 = 1;

    public static final int ID_479 = 24;

    public static final int ID_48 = 2;

    public static final int ID_480 = 22;

    public static final int ID_481 = 3;

    public static final int ID_482 = 13;

    public static final int ID_483 = 3;

    public static final int ID_484 = 55;

    public static final int ID_485 = 2;

    public static final int ID_486 = 25;

    public static final int ID_487 = 23;

    public static final int ID_488 = 0;

    public static final int ID_489 = 14;

    public static final int ID_49 = 10;

    public static final int ID_490 = 2;

    public static final int ID_491 = 4;

    public static final int ID_492 = 56;

    public static final int ID_5 = 15;

    public static final int ID_50 = 64;

    public static final int ID_51 = 0;

    public static final int ID_52 = 9;

    public static final int ID_53 = 32;

    public static final int ID_54 = 0;

    public static final int ID_55 = 8;

    public static final int ID_56 = 21;

    public static final int ID_57 = 2;

    public static final int ID_58 = 3;

    public static final int ID_59 = 11;

    public static final int ID_6 = 3;

    public static final int ID_60 = 65;

    public static final int ID_61 = 1;

    public static final int ID_62 = 10;

    public static final int ID_63 = 33;

    public static final int ID_64 = 1;

    public static final int ID_65 = 9;

    public static final int ID_66 = 22;

    public static final int ID_67 = 3;

    public static final int ID_68 = 4;

    public static final int ID_69 = 12;

    public static final int ID_7 = 5;

    public static final int ID_70 = 66;

    public static final int ID_71 = 2;

    public static final int ID_72 = 11;

    public static final int ID_73 = 34;

    public static final int ID_74 = 2;

    public static final int ID_75 = 10;

    public static final int ID_76 = 23;

    public static final int ID_77 = 4;

    public static final int ID_78 = 5;

    public static final int ID_79 = 13;

    public static final int ID_8 = 57;

    public static final int ID_80 = 67;

    public static final int ID_81 = 3;

    public static final int ID_82 = 12;

    public static final int ID_83 = 35;

    public static final int ID_84 = 24;

    public static final int ID_85 = 5;

    public static final int ID_86 = 6;

    public static final int ID_87 = 14;

    public static final int ID_88 = 68;

    public static final int ID_89 = 4;

    /**
     * ID_9 and ID_89 both hold 4, but they are independent constants, so changing one leaves the
     * other and its inlined copies untouched.
     */
    public static final int ID_9 = 4;

    public static final int ID_90 = 13;

    public static final int ID_91 = 36;

    public static final int ID_92 = 0;

    public static final int ID_93 = 25;

    public static final int ID_94 = 6;

    public static final int ID_95 = 7;

    public static final int ID_96 = 15;

    public static final int ID_97 = 69;

    public static final int ID_98 = 5;

    public static final int ID_99 = 14;

    /**
     * Holds 29 values, so valid indexes run from 0 to 28, and reading index 29 throws
     * ArrayIndexOutOfBoundsException. The final modifier fixes only the reference. Elements can
     * still be overwritten, and because every reader shares this one array, such a write would be
     * seen by all of them.
     */
    public static final int[] STYLEABLE_1 = new int[]{2130968654, 2130968661, 2130968662, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968956, 2130968975, 2130968976, 2130969012, 2130969149, 2130969157, 2130969163, 2130969164, 2130969168, 2130969187, 2130969213, 2130969354, 2130969505, 2130969555, 2130969562, 2130969563, 2130970090, 2130970094, 2130970235, 2130970249};

    public static final int[] STYLEABLE_10 = new int[]{16843161, 16843849, 16843850, 16843851};

    /**
     * Values are listed in ascending numeric order, as in STYLEABLE_1. Inserting a value in the
     * middle would shift every later value up one position, so an index chosen for the old layout
     * would then pick a different element.
     */
    public static final int[] STYLEABLE_100 = new int[]{2130968614, 2130968663, 2130969012, 2130969203, 2130969204, 2130969209, 2130969210, 2130969214, 2130969215, 2130969216, 2130969228, 2130969229, 2130969230, 2130969231, 2130969240, 2130969426};

    public static final int[] STYLEABLE_101 = new int[]{2130969148, 2130969212, 2130969428, 2130969524, 2130969529, 2130969531, 2130969618, 2130969626};

    public static final int[] STYLEABLE_102 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968705, 2130968982, 2130968983, 2130969001, 2130969012, 2130969148, 2130969204, 2130969206, 2130969208, 2130969209, 2130969210, 2130969211, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969227, 2130969229, 2130969231, 2130969232, 2130969426, 2130969618, 2130969626, 2130970085, 2130970086, 2130970087, 2130970088, 2130970259};

    public static final int[] STYLEABLE_103 = new int[]{2130968812, 2130970134};

    public static final int[] STYLEABLE_104 = new int[]{2130968642, 2130968987, 2130968988, 2130968989, 2130969334, 2130969412, 2130969422, 2130969486, 2130969508, 2130969520, 2130969592, 2130970053, 2130970054, 2130970055, 2130970056, 2130970057, 2130970260, 2130970261, 2130970262};

    public static final int[] STYLEABLE_105 = new int[]{16843126, 16843465, 2130969521};

    public static final int[] STYLEABLE_106 = new int[]{2130970070};

    public static final int[] STYLEABLE_107 = new int[]{16842972, 16843551, 2130969292, 2130969481, 2130970315};

    public static final int[] STYLEABLE_108 = new int[]{2130969393};

    public static final int[] STYLEABLE_109 = new int[]{2130969432, 2130970300};

    public static final int[] STYLEABLE_11 = new int[]{16842964, 16843919, 16844096, 2130969012, 2130969041, 2130969331, 2130969332, 2130969333, 2130970080};

    public static final int[] STYLEABLE_110 = new int[]{2130969523, 2130969530};

    public static final int[] STYLEABLE_111 = new int[]{16842948, 16842987, 16842993, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969251, 2130969590, 2130970048, 2130970059};

    public static final int[] STYLEABLE_112 = new int[]{2130969195};

    public static final int[] STYLEABLE_113 = new int[]{2130968694};

    public static final int[] STYLEABLE_114 = new int[]{16842804, 16843087, 16843088, 2130968663, 2130968965, 2130968967, 2130969012, 2130969127, 2130969156, 2130969504, 2130970082, 2130970083, 2130970234};

    public static final int[] STYLEABLE_115 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631, 2130968645, 2130968653, 2130968663, 2130968817, 2130968899, 2130968966, 2130969132, 2130969148, 2130969156, 2130969176, 2130969248, 2130969567, 2130969568, 2130969607, 2130969608, 2130969609, 2130970089, 2130970098, 2130970297, 2130970316};

    /**
     * The values run from 2130968928 to 2130968938 but skip 2130968933. Index i holds 2130968928 +
     * i only for indexes 0 to 4; from index 5 onward the value is one higher, so index 5 holds
     * 2130968934.
     */
    public static final int[] STYLEABLE_116 = new int[]{2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938};

    public static final int[] STYLEABLE_117 = new int[]{2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969618, 2130969626, 2130970082, 2130970083};

    public static final int[] STYLEABLE_118 = new int[]{16843039, 16843040, 16843840, 2130968663, 2130968689, 2130968927, 2130969618, 2130969626};

    public static final int[] STYLEABLE_119 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969145, 2130969146, 2130969238, 2130969239, 2130969433, 2130970207, 2130970208, 2130970209, 2130970214, 2130970215, 2130970216, 2130970220, 2130970221, 2130970222, 2130970223, 2130970224, 2130970228, 2130970229, 2130970230, 2130970264, 2130970265, 2130970266, 2130970271, 2130970272, 2130970273};

    public static final int[] STYLEABLE_12 = new int[]{2130970071, 2130970072, 2130970076, 2130970077};

    public static final int[] STYLEABLE_120 = new int[]{2130970045, 2130970046, 2130970047};

    public static final int[] STYLEABLE_121 = new int[]{16843039, 2130968612, 2130968633, 2130968660, 2130968663, 2130968664, 2130969012, 2130969413, 2130969618, 2130969626};

    public static final int[] STYLEABLE_122 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969555};

    public static final int[] STYLEABLE_123 = new int[]{16842960, 2130968907};

    /**
     * Holds the same six values in the same order as STYLEABLE_8, but the two initializers create
     * separate arrays. So == between them is false, Arrays.equals is true, and writing into one
     * leaves the other unchanged.
     */
    public static final int[] STYLEABLE_124 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * Its single value, 16843161, is also at index 0 of STYLEABLE_10 and at index 1 of
     * STYLEABLE_9. The same number therefore sits at a different position depending on which array
     * is read.
     */
    public static final int[] STYLEABLE_125 = new int[]{16843161};

    public static final int[] STYLEABLE_126 = new int[]{2130968968};

    public static final int[] STYLEABLE_127 = new int[]{16843044, 16843045, 16843074, 2130969641, 2130970052, 2130970101, 2130970102, 2130970104, 2130970217, 2130970218, 2130970219, 2130970263, 2130970275, 2130970276};

    public static final int[] STYLEABLE_128 = new int[]{2130970298};

    public static final int[] STYLEABLE_129 = new int[]{16842754, 16842994, 16843087};

    public static final int[] STYLEABLE_13 = new int[]{2130969326, 2130969327, 2130969328};

    /**
     * The values run from 2130970105 upward with gaps at 2130970127 and 2130970130. Index i holds
     * 2130970105 + i only up to index 21. Indexes 22 and 23 are one higher than that rule gives,
     * and indexes 24 to 26 are two higher, so index 24 holds 2130970131.
     */
    public static final int[] STYLEABLE_130 = new int[]{2130970105, 2130970106, 2130970107, 2130970108, 2130970109, 2130970110, 2130970111, 2130970112, 2130970113, 2130970114, 2130970115, 2130970116, 2130970117, 2130970118, 2130970119, 2130970120, 2130970121, 2130970122, 2130970123, 2130970124, 2130970125, 2130970126, 2130970128, 2130970129, 2130970131, 2130970132, 2130970133};

    public static final int[] STYLEABLE_131 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969113, 2130969124, 2130970138, 2130970194};

    public static final int[] STYLEABLE_132 = new int[]{2130970188};

    public static final int[] STYLEABLE_133 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968947, 2130968948, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969038, 2130969039, 2130969042, 2130969150, 2130969151, 2130969152, 2130969153, 2130969159, 2130969160, 2130969161, 2130969162, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969548, 2130969549, 2130969550, 2130969557, 2130969558, 2130969559, 2130969618, 2130969626, 2130970062, 2130970063, 2130970064, 2130970065, 2130970066, 2130970067, 2130970068, 2130970095, 2130970096, 2130970097};

    public static final int[] STYLEABLE_134 = new int[]{16842804, 2130969027, 2130969028};

    public static final int[] STYLEABLE_135 = new int[]{16842927, 16843072, 2130968728, 2130968825, 2130968826, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130969354, 2130969356, 2130969414, 2130969426, 2130969502, 2130969503, 2130969555, 2130970090, 2130970092, 2130970093, 2130970235, 2130970239, 2130970240, 2130970241, 2130970242, 2130970243, 2130970244, 2130970246, 2130970247};

    public static final int[] STYLEABLE_136 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663, 2130969638};

    public static final int[] STYLEABLE_137 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970277};

    public static final int[] STYLEABLE_138 = new int[]{16842960, 2130968651, 2130968903, 2130968904, 2130969007, 2130969250, 2130969478, 2130969540, 2130970060, 2130970278, 2130970280};

    public static final int[] STYLEABLE_139 = new int[]{2130968907, 2130969580, 2130969581, 2130969582, 2130969583};

    /**
     * An empty array. A loop over it runs zero times, and any index throws
     * ArrayIndexOutOfBoundsException. It is a different object from STYLEABLE_4, so == between the
     * two empty arrays is false.
     */
    public static final int[] STYLEABLE_14 = new int[0];

    public static final int[] STYLEABLE_140 = new int[]{16842752, 16842970, 2130969525, 2130969528, 2130970205};

    public static final int[] STYLEABLE_141 = new int[]{16842964, 2130968663, 2130968664};

    public static final int[] STYLEABLE_142 = new int[]{16842948};

    public static final int[] STYLEABLE_143 = new int[]{16842960, 16842994, 16842995};

    public static final int[] STYLEABLE_15 = new int[]{16843033, 2130970058, 2130970232, 2130970233};

    public static final int[] STYLEABLE_16 = new int[]{16843074, 2130970225, 2130970226, 2130970227};

    public static final int[] STYLEABLE_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    public static final int[] STYLEABLE_18 = new int[]{16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999, 2130969016, 2130969073, 2130969113, 2130969124, 2130969242, 2130969335, 2130970138, 2130970194};

    /**
     * The first two values sit at indexes 0 and 1, and the larger values begin at index 2. The run
     * skips 2130968591, which lies between 2130968590 and 2130968592, so neighbouring positions do
     * not always hold neighbouring numbers.
     */
    public static final int[] STYLEABLE_19 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968617, 2130968618, 2130968619, 2130968620, 2130968643, 2130968703, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968735, 2130968736, 2130968771, 2130968782, 2130968837, 2130968838, 2130968839, 2130968841, 2130968842, 2130968843, 2130968844, 2130968869, 2130968871, 2130968893, 2130968925, 2130968972, 2130968973, 2130968974, 2130968981, 2130968986, 2130969004, 2130969005, 2130969009, 2130969010, 2130969011, 2130969163, 2130969181, 2130969338, 2130969339, 2130969340, 2130969341, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969532, 2130969533, 2130969534, 2130969554, 2130969556, 2130969570, 2130969572, 2130969573, 2130969574, 2130969610, 2130969611, 2130969612, 2130969613, 2130970050, 2130970051, 2130970103, 2130970161, 2130970163, 2130970164, 2130970165, 2130970167, 2130970168, 2130970169, 2130970170, 2130970181, 2130970182, 2130970252, 2130970253, 2130970255, 2130970256, 2130970304, 2130970324, 2130970325, 2130970326, 2130970327, 2130970328, 2130970329, 2130970330, 2130970331, 2130970332, 2130970333};

    public static final int[] STYLEABLE_2 = new int[]{16842931};

    public static final int[] STYLEABLE_20 = new int[]{2130968641, 2130968655, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130969165, 2130969166, 2130969241, 2130969415, 2130969421, 2130969511, 2130969513, 2130970301, 2130970302};

    public static final int[] STYLEABLE_21 = new int[]{16843065, 2130969154, 2130969188, 2130969193, 2130969431, 2130969631, 2130969633, 2130970264, 2130970267, 2130970274};

    public static final int[] STYLEABLE_22 = new int[]{2130968616, 2130968663, 2130969012, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969158, 2130969427, 2130969504, 2130969524, 2130969526, 2130969527, 2130969586};

    public static final int[] STYLEABLE_23 = new int[]{16843072, 2130968900, 2130969207, 2130969618, 2130969626};

    public static final int[] STYLEABLE_24 = new int[]{16843039, 16843040, 16843840, 2130968663, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697, 2130968698, 2130969131, 2130969362, 2130969363, 2130969364, 2130969524, 2130969526, 2130969527, 2130969531, 2130969618, 2130969626, 2130969630};

    public static final int[] STYLEABLE_25 = new int[]{2130968623};

    public static final int[] STYLEABLE_26 = new int[]{2130969569, 2130969629};

    public static final int[] STYLEABLE_27 = new int[]{16843071, 16843072, 2130968747, 2130968748, 2130968749, 2130968751, 2130968752, 2130968753, 2130968916, 2130968917, 2130968919, 2130968920, 2130968922};

    /**
     * Eleven consecutive values with no gaps. Index i holds 2130968755 + i, so index 10 holds
     * 2130968765.
     */
    public static final int[] STYLEABLE_28 = new int[]{2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765};

    public static final int[] STYLEABLE_29 = new int[]{16843016, 2130968768, 2130968769, 2130968770};

    public static final int[] STYLEABLE_3 = new int[]{16843071};

    public static final int[] STYLEABLE_30 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968774, 2130968775, 2130968779, 2130968780, 2130968783, 2130968784, 2130968785, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968798, 2130968799, 2130968800, 2130968802, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130969029, 2130969155, 2130969169, 2130969173, 2130969591, 2130969618, 2130969626, 2130969639, 2130970183, 2130970199};

    public static final int[] STYLEABLE_31 = new int[]{2130968773, 2130968794, 2130968795, 2130968796, 2130969614, 2130969651, 2130969652};

    public static final int[] STYLEABLE_32 = new int[]{2130969189, 2130969191, 2130969192};

    public static final int[] STYLEABLE_33 = new int[]{2130968813, 2130968816};

    public static final int[] STYLEABLE_34 = new int[]{2130968814, 2130969393, 2130969615};

    public static final int[] STYLEABLE_35 = new int[]{2130968828, 2130968829, 2130968830, 2130968923, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969058, 2130969126, 2130969420, 2130969604, 2130969606, 2130970081, 2130970235, 2130970237, 2130970238, 2130970245, 2130970248, 2130970251};

    public static final int[] STYLEABLE_36 = new int[]{2130969256, 2130969257};

    public static final int[] STYLEABLE_37 = new int[]{16843173, 16843551, 16844359, 2130968624, 2130969237};

    public static final int[] STYLEABLE_38 = new int[]{16843015, 2130968727, 2130968738, 2130968739};

    /**
     * Shares a long run of values from 2130969258 onward with STYLEABLE_40, STYLEABLE_42 and
     * STYLEABLE_67. The runs are not identical and start at different positions, so a value shared
     * by these arrays generally sits at a different index in each.
     */
    public static final int[] STYLEABLE_39 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968632, 2130968683, 2130968684, 2130968685, 2130968767, 2130968905, 2130968906, 2130968990, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969144, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969319, 2130969330, 2130969481, 2130969482, 2130969540, 2130969547, 2130969552, 2130969564, 2130969565, 2130969566, 2130970277, 2130970279, 2130970281, 2130970315};

    /**
     * Also has length 0. Arrays.equals with STYLEABLE_14 returns true while == returns false,
     * because each initializer allocates its own array.
     */
    public static final int[] STYLEABLE_4 = new int[0];

    public static final int[] STYLEABLE_40 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968683, 2130968684, 2130968685, 2130968767, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968902, 2130968905, 2130968906, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969144, 2130969249, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969319, 2130969324, 2130969330};

    public static final int[] STYLEABLE_41 = new int[]{2130968908, 2130969551};

    /**
     * Unlike STYLEABLE_39, this run lacks 2130969276 and 2130969299. Every value after each gap
     * sits one position earlier than it would if the run were complete.
     */
    public static final int[] STYLEABLE_42 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968632, 2130968683, 2130968684, 2130968685, 2130968767, 2130968901, 2130968905, 2130968906, 2130968971, 2130968990, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969144, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969319, 2130969330, 2130969481, 2130969482, 2130969540, 2130969547, 2130969552, 2130969566, 2130970069, 2130970279, 2130970281};

    public static final int[] STYLEABLE_43 = new int[]{2130969236, 2130970079};

    public static final int[] STYLEABLE_44 = new int[]{16842931, 2130969253, 2130969254, 2130969255, 2130969304, 2130969317, 2130969318};

    public static final int[] STYLEABLE_45 = new int[]{2130968640, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958, 2130968959, 2130969429};

    public static final int[] STYLEABLE_46 = new int[]{2130968638, 2130968639, 2130968682, 2130968836, 2130968995, 2130969130, 2130970049, 2130970206};

    public static final int[] STYLEABLE_47 = new int[]{2130969012};

    public static final int[] STYLEABLE_48 = new int[]{2130968827, 2130969012, 2130969051, 2130969052, 2130969155, 2130969639, 2130969643};

    /**
     * STYLEABLE_51 holds only the first of these two values, so 2130968687 is at index 0 in both
     * arrays, while 2130968688 exists only here at index 1.
     */
    public static final int[] STYLEABLE_49 = new int[]{2130968687, 2130968688};

    /**
     * Shares five of its six values with STYLEABLE_1 but at different positions. For example,
     * 2130969149 is at index 3 here but at index 13 in STYLEABLE_1, so an index is meaningful only
     * together with the array it was taken for.
     */
    public static final int[] STYLEABLE_5 = new int[]{2130968654, 2130968661, 2130968824, 2130969149, 2130970094, 2130970249};

    public static final int[] STYLEABLE_50 = new int[]{16842766, 2130968663, 2130968664, 2130968702, 2130969012, 2130969029, 2130969066, 2130969067, 2130969155, 2130969167, 2130969418, 2130969561, 2130969591, 2130969618, 2130969626, 2130969639, 2130970296};

    public static final int[] STYLEABLE_51 = new int[]{2130968687};

    public static final int[] STYLEABLE_52 = new int[]{2130969224, 2130969336};

    public static final int[] STYLEABLE_53 = new int[]{2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121};

    public static final int[] STYLEABLE_54 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969112, 2130969123, 2130969124, 2130969125, 2130970286};

    public static final int[] STYLEABLE_55 = new int[]{16843017, 16843264, 2130969128};

    /**
     * 16842961 is at index 2 here but at index 1 in STYLEABLE_57, which is this array without its
     * middle value.
     */
    public static final int[] STYLEABLE_56 = new int[]{16842755, 16842960, 16842961};

    public static final int[] STYLEABLE_57 = new int[]{16842755, 16842961};

    public static final int[] STYLEABLE_58 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] STYLEABLE_59 = new int[]{16843173, 16844052};

    public static final int[] STYLEABLE_6 = new int[]{2130969040, 2130969194};

    public static final int[] STYLEABLE_60 = new int[]{2130968626, 2130968699, 2130968721, 2130968924, 2130968945, 2130969182, 2130969183, 2130969184, 2130969185, 2130969522, 2130969593, 2130969594, 2130969601, 2130970317};

    public static final int[] STYLEABLE_61 = new int[]{2130969362, 2130969363, 2130969364, 2130969524, 2130969526, 2130969527, 2130969529, 2130969531};

    public static final int[] STYLEABLE_62 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969129, 2130969481, 2130969483, 2130970277, 2130970279, 2130970281};

    /**
     * Matches STYLEABLE_65 for its first sixteen values, through 2130970281, and then differs.
     * This array continues with 2130970319 to 2130970323, while STYLEABLE_65 begins its tail at
     * 2130970318. So 2130970319 is at index 16 here but at index 17 there.
     */
    public static final int[] STYLEABLE_63 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969129, 2130969481, 2130969483, 2130970279, 2130970281, 2130970319, 2130970320, 2130970321, 2130970322, 2130970323};

    public static final int[] STYLEABLE_64 = new int[]{2130968949, 2130968990, 2130969129, 2130969234, 2130969483, 2130969540, 2130969542, 2130969543, 2130969544, 2130969545, 2130970043, 2130970279};

    /**
     * The tail is shifted down by one compared with STYLEABLE_63. This array holds 2130970318 at
     * index 16, and STYLEABLE_63 has no such value.
     */
    public static final int[] STYLEABLE_65 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969129, 2130969481, 2130969483, 2130970279, 2130970281, 2130970318, 2130970319, 2130970320, 2130970321, 2130970322};

    public static final int[] STYLEABLE_66 = new int[]{2130969129, 2130969483, 2130969484, 2130969485, 2130969514, 2130969516, 2130969517, 2130970283, 2130970284, 2130970285, 2130970312, 2130970313, 2130970314};

    /**
     * This version of the shared run keeps 2130969276 and 2130969299 but skips 2130969292. So
     * after that point its positions no longer line up with STYLEABLE_39.
     */
    public static final int[] STYLEABLE_67 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968683, 2130968684, 2130968685, 2130968767, 2130968905, 2130968906, 2130969144, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969319, 2130969330, 2130969416, 2130969423, 2130969430, 2130969434};

    public static final int[] STYLEABLE_68 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968976, 2130968984, 2130969425, 2130969637};

    public static final int[] STYLEABLE_69 = new int[]{16842931, 16842996, 16842997, 16843137};

    public static final int[] STYLEABLE_7 = new int[]{16842994, 2130968730, 2130968733, 2130969342, 2130969343, 2130969487, 2130969642, 2130969650};

    public static final int[] STYLEABLE_70 = new int[]{2130969186, 2130969190, 2130970273};

    public static final int[] STYLEABLE_71 = new int[]{16843436, 16843437};

    public static final int[] STYLEABLE_72 = new int[]{2130968656, 2130968657, 2130968658, 2130968659, 2130968663};

    public static final int[] STYLEABLE_73 = new int[]{2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370};

    public static final int[] STYLEABLE_74 = new int[]{16843296, 16843916, 2130969003, 2130969646, 2130969647, 2130969648, 2130969649};

    public static final int[] STYLEABLE_75 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968933, 2130969012, 2130969168, 2130969170, 2130969171, 2130969172, 2130969174, 2130969175, 2130969591, 2130969618, 2130969626, 2130970082, 2130970083, 2130970250};

    public static final int[] STYLEABLE_76 = new int[]{16842766, 2130968772, 2130969614, 2130969652};

    public static final int[] STYLEABLE_77 = new int[]{16843277, 2130968663, 2130968960, 2130968961, 2130968962, 2130968963, 2130969510, 2130969571, 2130970334, 2130970335, 2130970336};

    public static final int[] STYLEABLE_78 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969205, 2130969217, 2130969218, 2130969225, 2130969226, 2130969231};

    public static final int[] STYLEABLE_79 = new int[]{16843237, 2130968750, 2130968774, 2130968776, 2130968777, 2130968778, 2130968779, 2130969591, 2130969618, 2130969626, 2130970073, 2130970082, 2130970083};

    /**
     * Same contents as STYLEABLE_124 but a separate object; see that array for how the two
     * compare.
     */
    public static final int[] STYLEABLE_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] STYLEABLE_80 = new int[]{16843015, 2130968727, 2130968729, 2130968731, 2130968732, 2130968738, 2130968766, 2130968781, 2130969030, 2130969037, 2130970298};

    public static final int[] STYLEABLE_81 = new int[]{2130970074, 2130970075};

    public static final int[] STYLEABLE_82 = new int[]{2130968977, 2130968982, 2130968983, 2130968985, 2130969243};

    public static final int[] STYLEABLE_83 = new int[]{2130968738, 2130970298};

    /**
     * Holds just the pair 2130969618 and 2130969626. The same pair appears, in that order, inside
     * many longer arrays such as STYLEABLE_24, STYLEABLE_50 and STYLEABLE_121, each time at that
     * array's own positions.
     */
    public static final int[] STYLEABLE_84 = new int[]{2130969618, 2130969626};

    public static final int[] STYLEABLE_85 = new int[]{2130970210, 2130970211, 2130970212, 2130970213, 2130970268, 2130970269, 2130970270};

    /**
     * Has the same length and the same values at indexes 1 and 2 as STYLEABLE_87; only index 0
     * differs, 16843958 here against 16842804 there.
     */
    public static final int[] STYLEABLE_86 = new int[]{16843958, 16844159, 2130969335};

    public static final int[] STYLEABLE_87 = new int[]{16842804, 16844159, 2130969335};

    public static final int[] STYLEABLE_88 = new int[]{2130968663, 2130968815, 2130969235};

    public static final int[] STYLEABLE_89 = new int[]{2130969355, 2130969357, 2130969504, 2130970091, 2130970236};

    public static final int[] STYLEABLE_9 = new int[]{16842960, 16843161};

    public static final int[] STYLEABLE_90 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    public static final int[] STYLEABLE_91 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968625, 2130968909, 2130969174, 2130969175, 2130969512, 2130969632, 2130970258};

    public static final int[] STYLEABLE_92 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969560, 2130970084};

    public static final int[] STYLEABLE_93 = new int[]{2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440};

    public static final int[] STYLEABLE_94 = new int[]{2130968629, 2130968632, 2130968990, 2130969480, 2130969482, 2130969540, 2130969564, 2130969565, 2130969566, 2130970279};

    public static final int[] STYLEABLE_95 = new int[]{2130969515, 2130969518};

    public static final int[] STYLEABLE_96 = new int[]{2130968636, 2130968946, 2130969249, 2130969441, 2130969481, 2130969640};

    public static final int[] STYLEABLE_97 = new int[]{2130968964, 2130969250};

    public static final int[] STYLEABLE_98 = new int[]{2130970135, 2130970136, 2130970137};

    /**
     * With no methods in the class, nothing here checks or converts these values. The only range
     * check on an index is the normal array bounds check made when an element is read.
     */
    public static final int[] STYLEABLE_99 = new int[]{16843093, 16843097, 16843173, 2130969361, 2130969618};

}
