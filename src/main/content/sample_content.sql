-- Sample content database: invented movies, words and example sentences (all text is our own).
-- Build: sqlite3 content.db < sample_content.sql  (make_sample_content.sh does this, then packs it).
-- Tables and columns are the ones DatabaseManager and the activities read. examples has no
-- word_id/movie_id, so "word_details NATURAL JOIN examples" joins on example_id only.
PRAGMA page_size=4096;
CREATE TABLE basic(movie_id INTEGER, title TEXT, rating REAL, type TEXT, is_adult INTEGER, year INTEGER);
CREATE TABLE cover(movie_id INTEGER, binary BLOB);
CREATE TABLE genres(genre TEXT, movie_id INTEGER);
CREATE TABLE words(word_id INTEGER, word TEXT, pos TEXT, phoneme TEXT, translation TEXT);
CREATE TABLE word_details(word_id INTEGER, movie_id INTEGER, example_id INTEGER);
CREATE TABLE examples(example_id INTEGER, example TEXT, translation TEXT);
CREATE TABLE example_details(movie_id INTEGER, example_id INTEGER, occurrence_time INTEGER, duration INTEGER, reading_time INTEGER);

BEGIN;
-- Movies. mv holds the generator settings of each movie: n = number of examples, o = offset into
-- the word pools, so every movie draws a different run of nouns, adjectives, verbs and adverbs;
-- f1/f2 = the movie's two key nouns, which fill every fourth noun slot; h = number of extra lines,
-- each naming one compound adjective, which give movies 101 and 102 words for levels 2 to 4.
-- The first movie by title has id 472033, the movie_id_movies of DatabaseManager's default settings.
INSERT INTO basic VALUES
(101,'The Paper Lantern',7.4,'movie',0,2016),
(102,'The Clockwork Orchard',7.9,'movie',0,2019),
(103,'Pip and the Pebble Pirates',6.8,'movie',0,2014),
(472033,'Captain Biscuit Sets Sail',7.1,'movie',0,2021),
(105,'Ridge of the Silver Falcon',6.5,'movie',1,2012);
-- Covers: 24x36 PNGs of one solid colour each (amber, blue, green, pink, brown).
INSERT INTO cover VALUES
(101,X'89504e470d0a1a0a0000000d494844520000001800000024080600000093cffa2e0000002b4944415478daedcd31010000040030c5a4554e0b2a787c3b762fba723e854020100804028140201008ae1635c26028de51bca30000000049454e44ae426082'),
(102,X'89504e470d0a1a0a0000000d494844520000001800000024080600000093cffa2e0000002b4944415478daedcd31010000040030c564934d322a787c3b762fb27a3e854020100804028140201008ae16eed662f97a3ac3d70000000049454e44ae426082'),
(103,X'89504e470d0a1a0a0000000d494844520000001800000024080600000093cffa2e0000002b4944415478daedcd310100000400300d05d050492a787c3b762faa733e854020100804028140201008ae1695b4d88ab9e1a5e80000000049454e44ae426082'),
(472033,X'89504e470d0a1a0a0000000d494844520000001800000024080600000093cffa2e0000002b4944415478daedcd310100000400300d1552502a2a787c3b762f3a6b3e854020100804028140201008ae166381b099ebbedd140000000049454e44ae426082'),
(105,X'89504e470d0a1a0a0000000d494844520000001800000024080600000093cffa2e0000002b4944415478daedcd310100000400307d341249692a787c3b762fba723e854020100804028140201008ae169498ef9b7d8a4bb20000000049454e44ae426082');
-- Genres in alphabetical order per movie (the app joins them in row order).
INSERT INTO genres VALUES
('Animation',101),('Family',101),('Fantasy',101),
('Animation',102),('Family',102),('Fantasy',102),
('Adventure',103),('Animation',103),('Comedy',103),
('Adventure',472033),('Animation',472033),('Comedy',472033),
('Action',105),('Adventure',105),('Family',105);
CREATE TEMP TABLE mv(m INTEGER, movie_id INTEGER, n INTEGER, o INTEGER, f1 TEXT, f2 TEXT, h INTEGER);
INSERT INTO mv VALUES (1,101,170,0,'lantern','candle',560),(2,102,140,19,'clock','apple',260),
(3,103,136,38,'pirate','stone',0),(4,472033,146,57,'captain','ship',0),(5,105,138,76,'sword','horse',0);

-- Vocabulary. slot: F = only in the sentence frames, C = place, N = noun, A = adjective,
-- V = verb, D = adverb. translation = Persian glosses as gloss_points; the first gloss also
-- fills the Persian sentences.
CREATE TEMP TABLE w(slot TEXT, word TEXT, pos TEXT, phoneme TEXT, translation TEXT);
INSERT INTO w VALUES
('F','the','DET','DH AH0,DH IY0','آن_55,این_30'),
('F','a','DET','AH0,EY1','یک_90,یکی_40'),
('F','an','DET','AE1 N,AH0 N','یک_90'),
('F','this','DET','DH IH1 S','این_95'),
('F','that','DET','DH AE1 T','آن_90,که_60'),
('F','all','DET','AO1 L','همه_95,تمام_70'),
('F','you','PRON','Y UW1','تو_90,شما_85'),
('F','it','PRON','IH1 T','آن_85,او_30'),
('F','we','PRON','W IY1','ما_95'),
('F','me','PRON','M IY1','من_90,مرا_60'),
('F','us','PRON','AH1 S','ما_90,به ما_60'),
('F','they','PRON','DH EY1','آن‌ها_90,ایشان_45'),
('F','what','PRON','W AH1 T,HH W AH1 T','چه_90,چه چیزی_75'),
('F','my','PRON','M AY1','مال من_80,من_60'),
('F','your','PRON','Y AO1 R,Y UH1 R','مال تو_80,مال شما_70'),
('F','in','ADP','IH1 N','در_95,داخل_70'),
('F','at','ADP','AE1 T','به_70,در_60'),
('F','near','ADP','N IH1 R','نزدیک_90,کنار_55'),
('F','to','ADP','T UW1,T AH0','به_90,تا_60'),
('F','on','ADP','AA1 N,AO1 N','روی_95,بر_60'),
('F','with','ADP','W IH1 DH,W IH1 TH','با_95,همراه_60'),
('F','about','ADP','AH0 B AW1 T','درباره‌ی_90,حدود_45'),
('F','before','ADP','B IH0 F AO1 R','قبل از_90,پیش از_70'),
('F','behind','ADP','B IH0 HH AY1 N D','پشت_90,عقب_50'),
('F','for','ADP','F AO1 R,F ER0','برای_95,به خاطر_55'),
('F','of','ADP','AH1 V','از_80,مال_40'),
('F','and','CONJ','AH0 N D,AE1 N D','و_95'),
('F','is','AUX','IH1 Z','است_95,هست_70'),
('F','am','AUX','AE1 M','هستم_90'),
('F','are','AUX','AA1 R','هستند_85,هستید_70'),
('F','was','AUX','W AA1 Z,W AH1 Z','بود_95'),
('F','can','AUX','K AE1 N','توانستن_85,قوطی_30'),
('F','do','AUX','D UW1','انجام دادن_85,کردن_70'),
('F','not','ADV','N AA1 T','نه_85,نیست_45'),
('F','very','ADV','V EH1 R IY0','خیلی_95,بسیار_85'),
('F','so','ADV','S OW1','خیلی_70,پس_65'),
('F','here','ADV','HH IY1 R','اینجا_95'),
('F','there','ADV','DH EH1 R','آنجا_90'),
('F','now','ADV','N AW1','الان_95,اکنون_80'),
('F','never','ADV','N EH1 V ER0','هرگز_95,هیچ‌وقت_85'),
('F','where','ADV','W EH1 R,HH W EH1 R','کجا_95'),
('F','why','ADV','W AY1,HH W AY1','چرا_95'),
('F','tonight','ADV','T AH0 N AY1 T','امشب_95'),
('F','please','ADV','P L IY1 Z','لطفاً_95,خواهش می‌کنم_75'),
('F','have','VERB','HH AE1 V','داشتن_95'),
('F','look','VERB','L UH1 K','نگاه کردن_95,به نظر رسیدن_60'),
('F','like','VERB','L AY1 K','دوست داشتن_90,مانند_60'),
('F','see','VERB','S IY1','دیدن_95,فهمیدن_40'),
('F','wait','VERB','W EY1 T','صبر کردن_95,منتظر ماندن_80'),
('F','tell','VERB','T EH1 L','گفتن_90,تعریف کردن_55'),
('F','come','VERB','K AH1 M','آمدن_95'),
('F','need','VERB','N IY1 D','نیاز داشتن_90,لازم داشتن_60'),
('F','stop','VERB','S T AA1 P','ایستادن_80,متوقف کردن_70'),
('F','forget','VERB','F ER0 G EH1 T','فراموش کردن_95,از یاد بردن_45'),
('F','thank','VERB','TH AE1 NG K','تشکر کردن_95,سپاسگزاری کردن_60'),
('F','let','VERB','L EH1 T','اجازه دادن_85,گذاشتن_60'),
('F','time','NOUN','T AY1 M','وقت_90,زمان_85,بار_40'),
('F','friend','NOUN','F R EH1 N D','دوست_95,رفیق_70'),
('F','word','NOUN','W ER1 D','کلمه_95,واژه_80,قول_40'),
('F','table','NOUN','T EY1 B AH0 L','میز_95,جدول_50'),
('F','night','NOUN','N AY1 T','شب_95'),
('F','man','NOUN','M AE1 N','مرد_95,آدم_55'),
('F','ready','ADJ','R EH1 D IY0','آماده_95'),
('C','house','NOUN','HH AW1 S','خانه_95,منزل_60,سرا_30'),
('C','garden','NOUN','G AA1 R D AH0 N','باغ_95,باغچه_70'),
('C','forest','NOUN','F AO1 R AH0 S T','جنگل_95,بیشه_40'),
('C','river','NOUN','R IH1 V ER0','رودخانه_95,رود_80'),
('C','kitchen','NOUN','K IH1 CH AH0 N','آشپزخانه_95'),
('C','castle','NOUN','K AE1 S AH0 L','قلعه_90,کاخ_45'),
('C','village','NOUN','V IH1 L AH0 JH,V IH1 L IH0 JH','روستا_95,ده_60'),
('C','city','NOUN','S IH1 T IY0','شهر_95'),
('C','school','NOUN','S K UW1 L','مدرسه_95,مکتب_35'),
('C','market','NOUN','M AA1 R K AH0 T','بازار_95'),
('C','tower','NOUN','T AW1 ER0','برج_95'),
('C','cave','NOUN','K EY1 V','غار_95'),
('C','island','NOUN','AY1 L AH0 N D','جزیره_95'),
('C','harbor','NOUN','HH AA1 R B ER0','بندر_90,لنگرگاه_55'),
('C','valley','NOUN','V AE1 L IY0','دره_95'),
('C','desert','NOUN','D EH1 Z ER0 T','بیابان_90,صحرا_75'),
('C','library','NOUN','L AY1 B R EH2 R IY0','کتابخانه_95'),
('C','palace','NOUN','P AE1 L AH0 S','کاخ_95,قصر_80'),
('C','tunnel','NOUN','T AH1 N AH0 L','تونل_95,نقب_30'),
('C','meadow','NOUN','M EH1 D OW0','چمنزار_90,مرغزار_45'),
('N','lantern','NOUN','L AE1 N T ER0 N','فانوس_95,چراغ_45'),
('N','door','NOUN','D AO1 R','در_95,درب_55'),
('N','window','NOUN','W IH1 N D OW0','پنجره_95'),
('N','tree','NOUN','T R IY1','درخت_95'),
('N','bridge','NOUN','B R IH1 JH','پل_95'),
('N','boat','NOUN','B OW1 T','قایق_95'),
('N','ship','NOUN','SH IH1 P','کشتی_95'),
('N','map','NOUN','M AE1 P','نقشه_95'),
('N','key','NOUN','K IY1','کلید_95'),
('N','box','NOUN','B AA1 K S','جعبه_95,صندوق_60'),
('N','book','NOUN','B UH1 K','کتاب_95'),
('N','letter','NOUN','L EH1 T ER0','نامه_90,حرف_60'),
('N','cake','NOUN','K EY1 K','کیک_95'),
('N','bread','NOUN','B R EH1 D','نان_95'),
('N','apple','NOUN','AE1 P AH0 L','سیب_95'),
('N','cup','NOUN','K AH1 P','فنجان_90,لیوان_60'),
('N','bottle','NOUN','B AA1 T AH0 L','بطری_95'),
('N','hat','NOUN','HH AE1 T','کلاه_95'),
('N','coat','NOUN','K OW1 T','کت_90,پالتو_70'),
('N','shoe','NOUN','SH UW1','کفش_95'),
('N','bag','NOUN','B AE1 G','کیف_90,کیسه_60'),
('N','ring','NOUN','R IH1 NG','انگشتر_90,حلقه_70'),
('N','coin','NOUN','K OY1 N','سکه_95'),
('N','clock','NOUN','K L AA1 K','ساعت_95'),
('N','bell','NOUN','B EH1 L','زنگ_95,ناقوس_45'),
('N','candle','NOUN','K AE1 N D AH0 L','شمع_95'),
('N','lamp','NOUN','L AE1 M P','چراغ_90,لامپ_70'),
('N','mirror','NOUN','M IH1 R ER0','آینه_95'),
('N','chair','NOUN','CH EH1 R','صندلی_95'),
('N','bed','NOUN','B EH1 D','تخت_90,بستر_45'),
('N','horse','NOUN','HH AO1 R S','اسب_95'),
('N','dog','NOUN','D AO1 G','سگ_95'),
('N','cat','NOUN','K AE1 T','گربه_95,پیشی_40'),
('N','bird','NOUN','B ER1 D','پرنده_95'),
('N','fish','NOUN','F IH1 SH','ماهی_95'),
('N','owl','NOUN','AW1 L','جغد_95'),
('N','fox','NOUN','F AA1 K S','روباه_95'),
('N','rabbit','NOUN','R AE1 B AH0 T','خرگوش_95'),
('N','dragon','NOUN','D R AE1 G AH0 N','اژدها_95'),
('N','frog','NOUN','F R AA1 G','قورباغه_95'),
('N','mouse','NOUN','M AW1 S','موش_95'),
('N','whale','NOUN','W EY1 L,HH W EY1 L','نهنگ_95,وال_60'),
('N','star','NOUN','S T AA1 R','ستاره_95'),
('N','moon','NOUN','M UW1 N','ماه_95'),
('N','sun','NOUN','S AH1 N','خورشید_95,آفتاب_70'),
('N','cloud','NOUN','K L AW1 D','ابر_95'),
('N','stone','NOUN','S T OW1 N','سنگ_95'),
('N','flower','NOUN','F L AW1 ER0','گل_95,شکوفه_45'),
('N','leaf','NOUN','L IY1 F','برگ_95'),
('N','seed','NOUN','S IY1 D','دانه_90,بذر_80'),
('N','feather','NOUN','F EH1 DH ER0','پر_95'),
('N','rope','NOUN','R OW1 P','طناب_95'),
('N','sword','NOUN','S AO1 R D','شمشیر_95'),
('N','shield','NOUN','SH IY1 L D','سپر_95'),
('N','drum','NOUN','D R AH1 M','طبل_90,دهل_40'),
('N','flag','NOUN','F L AE1 G','پرچم_95'),
('N','kite','NOUN','K AY1 T','بادبادک_95'),
('N','ball','NOUN','B AO1 L','توپ_95'),
('N','toy','NOUN','T OY1','اسباب‌بازی_95'),
('N','robot','NOUN','R OW1 B AA2 T','ربات_95,آدم‌آهنی_45'),
('N','wheel','NOUN','W IY1 L,HH W IY1 L','چرخ_95'),
('N','train','NOUN','T R EY1 N','قطار_95'),
('N','wagon','NOUN','W AE1 G AH0 N','گاری_90,واگن_60'),
('N','camera','NOUN','K AE1 M ER0 AH0','دوربین_95'),
('N','radio','NOUN','R EY1 D IY0 OW2','رادیو_95'),
('N','pencil','NOUN','P EH1 N S AH0 L','مداد_95'),
('N','paper','NOUN','P EY1 P ER0','کاغذ_95,مقاله_30'),
('N','picture','NOUN','P IH1 K CH ER0','عکس_90,تصویر_85'),
('N','gift','NOUN','G IH1 F T','هدیه_95,کادو_65'),
('N','basket','NOUN','B AE1 S K AH0 T','سبد_95'),
('N','blanket','NOUN','B L AE1 NG K AH0 T','پتو_95'),
('N','pillow','NOUN','P IH1 L OW0','بالش_95'),
('N','king','NOUN','K IH1 NG','پادشاه_95,شاه_80'),
('N','queen','NOUN','K W IY1 N','ملکه_95'),
('N','captain','NOUN','K AE1 P T AH0 N','ناخدا_85,کاپیتان_80'),
('N','pirate','NOUN','P AY1 R AH0 T','دزد دریایی_95'),
('N','baker','NOUN','B EY1 K ER0','نانوا_95'),
('N','doctor','NOUN','D AA1 K T ER0','پزشک_90,دکتر_85'),
('N','teacher','NOUN','T IY1 CH ER0','معلم_95,آموزگار_60'),
('N','farmer','NOUN','F AA1 R M ER0','کشاورز_95,دهقان_55'),
('N','sister','NOUN','S IH1 S T ER0','خواهر_95'),
('N','brother','NOUN','B R AH1 DH ER0','برادر_95'),
('N','mother','NOUN','M AH1 DH ER0','مادر_95'),
('N','father','NOUN','F AA1 DH ER0','پدر_95'),
('N','baby','NOUN','B EY1 B IY0','نوزاد_90,بچه_70'),
('N','wizard','NOUN','W IH1 Z ER0 D','جادوگر_95'),
('N','giant','NOUN','JH AY1 AH0 N T','غول_95'),
('N','sailor','NOUN','S EY1 L ER0','ملوان_95'),
('N','soldier','NOUN','S OW1 L JH ER0','سرباز_95'),
('N','egg','NOUN','EH1 G','تخم‌مرغ_90,تخم_70'),
('N','honey','NOUN','HH AH1 N IY0','عسل_95,عزیزم_35'),
('N','cheese','NOUN','CH IY1 Z','پنیر_95'),
('N','jar','NOUN','JH AA1 R','شیشه_85,کوزه_60'),
('N','broom','NOUN','B R UW1 M','جارو_95'),
('N','ladder','NOUN','L AE1 D ER0','نردبان_95'),
('N','fence','NOUN','F EH1 N S','حصار_90,نرده_75'),
('N','nest','NOUN','N EH1 S T','لانه_95,آشیانه_70'),
('N','shell','NOUN','SH EH1 L','صدف_90,پوسته_55'),
('N','treasure','NOUN','T R EH1 ZH ER0','گنج_95'),
('N','crown','NOUN','K R AW1 N','تاج_95'),
('N','umbrella','NOUN','AH0 M B R EH1 L AH0','چتر_95'),
('N','compass','NOUN','K AH1 M P AH0 S','قطب‌نما_95,پرگار_45'),
('N','whistle','NOUN','W IH1 S AH0 L,HH W IH1 S AH0 L','سوت_95'),
('A','big','ADJ','B IH1 G','بزرگ_95,گنده_45'),
('A','small','ADJ','S M AO1 L','کوچک_95'),
('A','old','ADJ','OW1 L D','قدیمی_85,پیر_80'),
('A','new','ADJ','N UW1,N Y UW1','نو_90,جدید_85'),
('A','red','ADJ','R EH1 D','قرمز_95,سرخ_75'),
('A','blue','ADJ','B L UW1','آبی_95'),
('A','green','ADJ','G R IY1 N','سبز_95'),
('A','yellow','ADJ','Y EH1 L OW0','زرد_95'),
('A','white','ADJ','W AY1 T,HH W AY1 T','سفید_95'),
('A','black','ADJ','B L AE1 K','سیاه_95,مشکی_70'),
('A','dark','ADJ','D AA1 R K','تاریک_95,تیره_70'),
('A','bright','ADJ','B R AY1 T','روشن_90,درخشان_65'),
('A','heavy','ADJ','HH EH1 V IY0','سنگین_95'),
('A','cold','ADJ','K OW1 L D','سرد_95'),
('A','warm','ADJ','W AO1 R M','گرم_95,صمیمی_40'),
('A','hot','ADJ','HH AA1 T','داغ_90,گرم_60'),
('A','wet','ADJ','W EH1 T','خیس_95'),
('A','dry','ADJ','D R AY1','خشک_95'),
('A','clean','ADJ','K L IY1 N','تمیز_95'),
('A','dirty','ADJ','D ER1 T IY0','کثیف_95'),
('A','strange','ADJ','S T R EY1 N JH','عجیب_95,غریبه_40'),
('A','beautiful','ADJ','B Y UW1 T AH0 F AH0 L','زیبا_95,قشنگ_85'),
('A','ugly','ADJ','AH1 G L IY0','زشت_95'),
('A','quiet','ADJ','K W AY1 AH0 T','ساکت_90,آرام_75'),
('A','loud','ADJ','L AW1 D','پرسروصدا_80,بلند_70'),
('A','soft','ADJ','S AO1 F T','نرم_95,لطیف_60'),
('A','hard','ADJ','HH AA1 R D','سخت_95,سفت_70'),
('A','empty','ADJ','EH1 M P T IY0','خالی_95'),
('A','full','ADJ','F UH1 L','پر_95,سیر_45'),
('A','broken','ADJ','B R OW1 K AH0 N','شکسته_95,خراب_70'),
('A','tiny','ADJ','T AY1 N IY0','ریز_85,کوچولو_80'),
('A','huge','ADJ','HH Y UW1 JH','عظیم_90,غول‌پیکر_60'),
('A','golden','ADJ','G OW1 L D AH0 N','طلایی_95'),
('A','wooden','ADJ','W UH1 D AH0 N','چوبی_95'),
('A','sharp','ADJ','SH AA1 R P','تیز_95'),
('A','long','ADJ','L AO1 NG','بلند_80,دراز_75,طولانی_70'),
('A','short','ADJ','SH AO1 R T','کوتاه_95'),
('A','tall','ADJ','T AO1 L','بلند_85,قدبلند_70'),
('A','deep','ADJ','D IY1 P','عمیق_95,گود_50'),
('A','secret','ADJ','S IY1 K R AH0 T','مخفی_90,پنهانی_70,راز_40'),
('A','special','ADJ','S P EH1 SH AH0 L','ویژه_90,خاص_85'),
('A','safe','ADJ','S EY1 F','امن_95,سالم_55'),
('A','dangerous','ADJ','D EY1 N JH ER0 AH0 S','خطرناک_95'),
('A','famous','ADJ','F EY1 M AH0 S','معروف_95,مشهور_85'),
('A','fresh','ADJ','F R EH1 SH','تازه_95'),
('A','funny','ADJ','F AH1 N IY0','خنده‌دار_95,بامزه_75'),
('A','magic','ADJ','M AE1 JH IH0 K','جادویی_95,سحرآمیز_60'),
('A','silver','ADJ','S IH1 L V ER0','نقره‌ای_95'),
('V','sleep','VERB','S L IY1 P','خوابیدن_95'),
('V','eat','VERB','IY1 T','خوردن_95,غذا خوردن_75'),
('V','swim','VERB','S W IH1 M','شنا کردن_95'),
('V','dance','VERB','D AE1 N S','رقصیدن_95'),
('V','sing','VERB','S IH1 NG','آواز خواندن_90,خواندن_60'),
('V','run','VERB','R AH1 N','دویدن_95,اداره کردن_40'),
('V','jump','VERB','JH AH1 M P','پریدن_95'),
('V','fly','VERB','F L AY1','پرواز کردن_95,پریدن_45'),
('V','read','VERB','R IY1 D','کتاب خواندن_90,خواندن_85'),
('V','write','VERB','R AY1 T','نوشتن_95'),
('V','cook','VERB','K UH1 K','آشپزی کردن_95,پختن_80'),
('V','fight','VERB','F AY1 T','جنگیدن_90,دعوا کردن_75'),
('V','climb','VERB','K L AY1 M','بالا رفتن_95,صعود کردن_60'),
('V','rest','VERB','R EH1 S T','استراحت کردن_95'),
('V','talk','VERB','T AO1 K','حرف زدن_95,صحبت کردن_85'),
('V','listen','VERB','L IH1 S AH0 N','گوش دادن_95'),
('V','laugh','VERB','L AE1 F','خندیدن_95'),
('V','cry','VERB','K R AY1','گریه کردن_95,فریاد زدن_40'),
('V','play','VERB','P L EY1','بازی کردن_95,نواختن_55'),
('V','work','VERB','W ER1 K','کار کردن_95'),
('V','travel','VERB','T R AE1 V AH0 L','سفر کردن_95'),
('V','explore','VERB','IH0 K S P L AO1 R','کاوش کردن_90,گشتن_65'),
('V','win','VERB','W IH1 N','برنده شدن_95,بردن_70'),
('V','leave','VERB','L IY1 V','رفتن_85,ترک کردن_80'),
('V','stay','VERB','S T EY1','ماندن_95'),
('V','hide','VERB','HH AY1 D','پنهان شدن_90,قایم شدن_70'),
('V','think','VERB','TH IH1 NG K','فکر کردن_95'),
('V','breathe','VERB','B R IY1 DH','نفس کشیدن_95'),
('V','share','VERB','SH EH1 R','تقسیم کردن_85,سهیم شدن_60'),
('V','draw','VERB','D R AO1','نقاشی کشیدن_90,کشیدن_70'),
('V','paint','VERB','P EY1 N T','رنگ کردن_85,نقاشی کردن_80'),
('V','sail','VERB','S EY1 L','دریانوردی کردن_90,قایقرانی کردن_70'),
('V','build','VERB','B IH1 L D','ساختن_95'),
('V','learn','VERB','L ER1 N','یاد گرفتن_95,آموختن_75'),
('V','shout','VERB','SH AW1 T','فریاد زدن_95,داد زدن_80'),
('V','whisper','VERB','W IH1 S P ER0,HH W IH1 S P ER0','پچ‌پچ کردن_90,نجوا کردن_70'),
('V','smile','VERB','S M AY1 L','لبخند زدن_95'),
('V','begin','VERB','B IH0 G IH1 N','شروع کردن_95,آغاز کردن_75'),
('V','return','VERB','R IH0 T ER1 N','برگشتن_95,بازگرداندن_60'),
('V','escape','VERB','IH0 S K EY1 P','فرار کردن_95,گریختن_70'),
('V','search','VERB','S ER1 CH','جستجو کردن_95,گشتن_70'),
('V','practice','VERB','P R AE1 K T AH0 S','تمرین کردن_95'),
('V','drive','VERB','D R AY1 V','رانندگی کردن_95,راندن_60'),
('V','ride','VERB','R AY1 D','سواری کردن_90,سوار شدن_75'),
('V','walk','VERB','W AO1 K','قدم زدن_95,راه رفتن_85'),
('V','try','VERB','T R AY1','تلاش کردن_95,امتحان کردن_70'),
('V','help','VERB','HH EH1 L P','کمک کردن_95'),
('V','relax','VERB','R IH0 L AE1 K S','آرامش داشتن_85,استراحت کردن_60'),
('D','slowly','ADV','S L OW1 L IY0','آهسته_95,به‌آرامی_80'),
('D','quickly','ADV','K W IH1 K L IY0','سریع_95,به‌سرعت_85'),
('D','quietly','ADV','K W AY1 AH0 T L IY0','بی‌صدا_90,آرام_80'),
('D','carefully','ADV','K EH1 R F AH0 L IY0','با دقت_95,محتاطانه_60'),
('D','gently','ADV','JH EH1 N T L IY0','به‌نرمی_90,آرام_70'),
('D','softly','ADV','S AO1 F T L IY0','آرام_85,آهسته_75'),
('D','calmly','ADV','K AA1 M L IY0','با آرامش_95'),
('D','together','ADV','T AH0 G EH1 DH ER0','با هم_95,همراه_60'),
('D','loudly','ADV','L AW1 D L IY0','با صدای بلند_95'),
('D','safely','ADV','S EY1 F L IY0','با خیال راحت_85,به‌سلامت_80'),
('D','happily','ADV','HH AE1 P AH0 L IY0','با خوشحالی_95,شادمانه_70'),
('D','sadly','ADV','S AE1 D L IY0','با ناراحتی_90,متأسفانه_65'),
('D','bravely','ADV','B R EY1 V L IY0','شجاعانه_95,دلیرانه_60'),
('D','proudly','ADV','P R AW1 D L IY0','با افتخار_95,مغرورانه_45'),
('D','silently','ADV','S AY1 L AH0 N T L IY0','در سکوت_95,بی‌صدا_75'),
('D','easily','ADV','IY1 Z AH0 L IY0','به‌آسانی_95,راحت_80');
-- Compound adjectives (slot H): every noun and place with each suffix, e.g. "lantern-shaped"; the
-- phoneme joins the word's first pronunciation to the suffix's, the gloss wraps its first gloss.
CREATE TEMP TABLE sx(en TEXT, ph TEXT, fa TEXT);
INSERT INTO sx VALUES ('shaped','SH EY1 P T','به شکل {}'),('sized','S AY1 Z D','به اندازه‌ی {}'),
('colored','K AH1 L ER0 D','به رنگ {}'),('like','L AY2 K','مانند {}'),('filled','F IH1 L D','پر از {}');
INSERT INTO w SELECT 'H', w.word || '-' || sx.en, 'ADJ',
  substr(w.phoneme || ',', 1, instr(w.phoneme || ',', ',') - 1) || ' ' || sx.ph,
  replace(sx.fa, '{}', substr(w.translation, 1, instr(w.translation, '_') - 1)) || '_80'
FROM sx JOIN w ON w.slot IN ('N', 'C') ORDER BY sx.rowid, w.rowid;
INSERT INTO words SELECT rowid, word, pos, phoneme, translation FROM w;

-- Word pools: idx counts from 0 within a slot; fa is the first gloss.
CREATE TEMP TABLE p AS SELECT slot, ROW_NUMBER() OVER (PARTITION BY slot ORDER BY rowid) - 1 AS idx,
  word, substr(translation, 1, instr(translation, '_') - 1) AS fa FROM w WHERE slot <> 'F';
CREATE TEMP TABLE ps AS SELECT slot, COUNT(*) AS size FROM p GROUP BY slot;

-- Sentence frames: {N} noun, {C} place, {A} adjective, {V} verb, {D} adverb; '|' is a line break.
CREATE TEMP TABLE t(id INTEGER PRIMARY KEY, en TEXT, fa TEXT);
INSERT INTO t(en, fa) VALUES
('Where is the {N} now?','الان {N} کجاست؟'),
('The {N} is very {A}.','{N} خیلی {A} است.'),
('I am ready to {V}.','برای {V} آماده‌ام.'),
('Do not forget to {V}!','{V} را فراموش نکن!'),
('It is time to {V}, my friend.','وقت {V} است، دوست من.'),
('You have a {A} {N}.','تو یک {N} {A} داری.'),
('We found the {N} in the {C}.','{N} را در {C} پیدا کردیم.'),
('Look at the {N} near the {C}!','به {N} نزدیک {C} نگاه کن!'),
('This {N} is not {A}.','این {N} {A} نیست.'),
('Do you like to {V}?','{V} را دوست داری؟'),
('We learned to {V} in the {C}.','در {C} {V} را یاد گرفتیم.'),
('It is hard to {V} here.','اینجا {V} سخت است.'),
('Please do it {D}.','لطفاً {D} انجامش بده.'),
('The word is "{N}", not "{C}".','کلمه «{N}» است، نه «{C}».'),
('Wait!|Is that a {N}?','صبر کن!|آیا آن یک {N} است؟'),
('They walked {D} to the {C}.','آن‌ها {D} تا {C} قدم زدند.'),
('Can you see the {A} {N}?','می‌توانی {N} {A} را ببینی؟'),
('My {N} is in the {C}.','{N} من در {C} است.'),
('Your {N} was so {A}!','{N} تو خیلی {A} بود!'),
('What is in the {C}?','در {C} چه چیزی هست؟'),
('There is a {N} on the table.','یک {N} روی میز هست.'),
('Let me tell you about the {N}.','بگذار درباره‌ی {N} برایت بگویم.'),
('The {C} looks {A} tonight.','{C} امشب {A} به نظر می‌رسد.'),
('Come with me to the {C}.','با من به {C} بیا.'),
('I have never seen a {A} {N} before.','تا حالا هرگز یک {N} {A} ندیده بودم.'),
('Why is the {N} here?','چرا {N} اینجاست؟'),
('All of us need to {V}.','همه‌ی ما به {V} نیاز داریم.'),
('Stop!|The {N} is behind you.','بایست!|{N} پشت سرت است.'),
('Thank you for the {N}.','برای {N} ممنونم.'),
('The {C} was {A} that night.','آن شب {C} {A} بود.'),
('Run {D} to the {C}!','{D} به طرف {C} بدو!'),
('The old man smiled {D}.','پیرمرد {D} لبخند زد.'),
('You and your {N} are {A}.','تو و {N} تو {A} هستید.'),
('There is a {N} in the {C}, and it is {A}.','در {C} یک {N} هست و {A} است.'),
('So, where is my {N}?','خب، {N} من کجاست؟');

-- Example k of movie m uses frame (12k + 5m) mod 35; each slot takes the next word of its pool
-- (running count per movie, shifted by the movie's offset o), every fourth noun slot a key noun.
CREATE TEMP TABLE g AS
WITH RECURSIVE s(k) AS (SELECT 0 UNION ALL SELECT k + 1 FROM s WHERE k < 199),
f AS (SELECT mv.*, s.k, t.en, t.fa FROM mv JOIN s ON s.k < mv.n
      JOIN t ON t.id = (s.k * 12 + mv.m * 5) % (SELECT COUNT(*) FROM t) + 1)
SELECT m, movie_id, k, en, fa, o, f1, f2,
  SUM(instr(en, '{N}') > 0) OVER win AS cn, SUM(instr(en, '{C}') > 0) OVER win AS cc,
  SUM(instr(en, '{A}') > 0) OVER win AS ca, SUM(instr(en, '{V}') > 0) OVER win AS cv,
  SUM(instr(en, '{D}') > 0) OVER win AS cd
FROM f WINDOW win AS (PARTITION BY m ORDER BY k);

CREATE TEMP TABLE x AS SELECT ROW_NUMBER() OVER (ORDER BY g.m, g.k) AS id, g.movie_id, g.k,
  replace(replace(replace(replace(replace(g.en, '{N}', n.word), '{C}', c.word), '{A}', a.word),
    '{V}', v.word), '{D}', d.word) AS en,
  replace(replace(replace(replace(replace(g.fa, '{N}', n.fa), '{C}', c.fa), '{A}', a.fa),
    '{V}', v.fa), '{D}', d.fa) AS fa
FROM g
JOIN p AS n ON n.slot = 'N' AND CASE WHEN g.cn % 4 = 0 THEN n.word = iif(g.cn % 12 = 0, g.f2, g.f1)
  ELSE n.idx = (g.o + g.cn - g.cn / 4) % (SELECT size FROM ps WHERE slot = 'N') END
JOIN p AS c ON c.slot = 'C' AND c.idx = (g.m + g.cc) % (SELECT size FROM ps WHERE slot = 'C')
JOIN p AS a ON a.slot = 'A' AND a.idx = (g.o + g.ca) % (SELECT size FROM ps WHERE slot = 'A')
JOIN p AS v ON v.slot = 'V' AND v.idx = (g.o + g.cv) % (SELECT size FROM ps WHERE slot = 'V')
JOIN p AS d ON d.slot = 'D' AND d.idx = (g.m * 3 + g.cd) % (SELECT size FROM ps WHERE slot = 'D');

-- Extra lines: line j of a movie (after its n framed lines) names compound j in one of five frames.
CREATE TEMP TABLE th(id INTEGER PRIMARY KEY, en TEXT, fa TEXT);
INSERT INTO th(en, fa) VALUES ('It was {H}.','{H} بود.'),
('Everything here looks {H}.','همه چیز اینجا {H} به نظر می‌رسد.'),
('I saw something {H} in the dark.','در تاریکی چیزی {H} دیدم.'),
('Is it really {H}?','آیا واقعاً {H} است؟'),
('They called it {H}, and we laughed.','آن را {H} نامیدند و ما خندیدیم.');
INSERT INTO x
WITH RECURSIVE s(j) AS (SELECT 0 UNION ALL SELECT j + 1 FROM s WHERE j < 599)
SELECT (SELECT COUNT(*) FROM g) + ROW_NUMBER() OVER (ORDER BY mv.m, s.j), mv.movie_id, mv.n + s.j,
  replace(th.en, '{H}', p.word), replace(th.fa, '{H}', p.fa)
FROM mv JOIN s ON s.j < mv.h JOIN th ON th.id = s.j % (SELECT COUNT(*) FROM th) + 1
JOIN p ON p.slot = 'H' AND p.idx = s.j;

-- "a" before a vowel becomes "an"; '|' becomes a real line break.
INSERT INTO examples SELECT id,
  replace(replace(replace(replace(replace(replace(en, ' a a', ' an a'), ' a e', ' an e'),
    ' a i', ' an i'), ' a o', ' an o'), ' a u', ' an u'), '|', char(10)),
  replace(fa, '|', char(10)) FROM x ORDER BY id;
-- Times: occurrence_time in seconds (rising about 37 s per line), duration in ms, reading_time
-- in ms is the ordering key.
INSERT INTO example_details SELECT movie_id, id, 20 + k * 37 + (k * k) % 11,
  1200 + (k * 611) % 3000, (20 + k * 37 + (k * k) % 11) * 1000 + 250 FROM x ORDER BY id;

-- One word_details row per whole-word, case-insensitive occurrence of a word in an example.
CREATE TEMP TABLE xs AS SELECT e.example_id, d.movie_id,
  ' ' || replace(replace(replace(replace(replace(replace(replace(replace(lower(e.example),
    '.', ' '), ',', ' '), '?', ' '), '!', ' '), '"', ' '), ':', ' '), char(10), ' '), ' ', '  ')
  || ' ' AS s
FROM examples AS e JOIN example_details AS d ON d.example_id = e.example_id;
INSERT INTO word_details
WITH RECURSIVE c(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM c WHERE n < 4)
SELECT w.word_id, xs.movie_id, xs.example_id FROM xs JOIN words AS w
  ON instr(xs.s, ' ' || w.word || ' ') > 0
JOIN c ON c.n <= (length(xs.s) - length(replace(xs.s, ' ' || w.word || ' ', ''))) / (length(w.word) + 2)
ORDER BY xs.example_id, w.word_id, c.n;
COMMIT;

-- The indexes DatabaseManager.createMemoryIndexes creates (they also prove the data unique).
CREATE UNIQUE INDEX iux_cover_movie_id on cover(movie_id);
CREATE UNIQUE INDEX iux_genres_genre_movie_id on genres(genre, movie_id);
CREATE UNIQUE INDEX iux_examples_example_id on examples(example_id);
CREATE INDEX ix_basic_title on basic(title);
CREATE INDEX ix_basic_type on basic(type);
CREATE INDEX ix_basic_rating on basic(rating);
CREATE UNIQUE INDEX iux_basic_movie_id on basic(movie_id);
CREATE UNIQUE INDEX iux_words_word on words(word);
CREATE UNIQUE INDEX iux_words_word_id on words(word_id);
CREATE INDEX ix_words_pos on words(pos);
CREATE INDEX ix_example_details_reading_time on example_details(reading_time);
CREATE INDEX ix_example_details_movie_id on example_details(movie_id);
CREATE INDEX ix_example_details_example_id on example_details(example_id);
CREATE INDEX ix_word_details_word_id on word_details(word_id);
CREATE INDEX ix_word_details_movie_id on word_details(movie_id);
CREATE INDEX ix_word_details_example_id on word_details(example_id);
VACUUM;
