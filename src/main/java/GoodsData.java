/*
 * Static game data and skill progression: fixed tables of skills, equipment, consumables, effects
 * and story texts; equipment data loaded from a bundled binary resource; and per-skill state that
 * changes hero stats. loadGoodsData fills goodsData, which getPart and getParts check ids against,
 * so it has to run before either is used. Skill state lives in the shared static skillState:
 * activate marks a skill as active and upgrade raises its level, both adding skill 3's per-level
 * bonuses to Game.hero.stats. buildDescription, getSkillCost and getLevelStat read that state
 * together with levelStats. getItem and getItems turn itemTable rows into Drug objects, and
 * getPart and getParts pass ids to Equipment.produceEquip.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Every field and method is static, so all callers share one copy of the tables and of skillState.
 */
public class GoodsData {

    /**
     * One row per skill id 0..3, with ten names per row indexed by the skill's current level 0..9.
     * buildDescription picks skillNames[skillId][getLevel(skillId)], so a level above 9 would
     * index past the row.
     */
    public static final String skillNames[][] = {
        {"Cắt giảm mạnh khí Ⅰ", "Cắt giảm mạnh khí Ⅱ", "Cắt giảm mạnh khí Ⅲ", "Cắt giảm mạnh khí Ⅳ", "Nô lệ rồng Ⅰ", "Nô lệ rồng Ⅱ", "Nô lệ rồng Ⅲ", "Nô lệ rồng Ⅳ",
            "Nô lệ rồng chân thật", "Ý nghỉa về nô lệ rồng"},
        {"Phá ngang Ⅰ", "Phá ngang Ⅱ", "Phá ngang Ⅲ", "Phá ngang Ⅳ",
            "Phá vỡ bão táp Ⅰ", "Phá vỡ bão táp Ⅱ", "Phá vỡ bão táp Ⅲ", "Phá vỡ bão táp Ⅳ",
            "Phá vỡ bão táp chính xác.", "Lốc xoáy sâu sắc có ý nghĩa phá vỡ."},
        {"Bão jianying Ⅰ", "Bão jianying Ⅱ", "Bão jianying Ⅲ", "Bão jianying Ⅳ",
            "Long xuất bão Ⅰ", "Long xuất bão Ⅱ", "Long xuất bão Ⅲ", "Long xuất bão Ⅳ",
            "Thực tế thông tin cơn bão rồng.", "Ý nghĩa thông tin cơn bão rồng."},
        {"Thể lục mạnh Ⅰ", "Thể lục mạnh Ⅱ", "Thể lục mạnh  Ⅲ", "Thể lục mạnh Ⅳ",
            "Thể lực dòng dõi rồng Ⅰ", "Thể lực dòng dõi rồng Ⅱ", "Thể lực dòng dõi rồng Ⅲ", "Thể lực dòng dõi rồng Ⅳ",
            "Thể lực dòng dõi rồng thật", "Ý nghĩa cơ thể dòng dõi rồng"}
    };
    // Loại hiệu ứng hiển thị trong buildDescription: 0 nhanh, 1 máu, 2 mana, 3 lực, 4 tiêu thụ ma thuật
    public static final byte[][] effectTypes = {
        {0, 4, 5},
        {0, 4, 5},
        {0, 4, 5},
        {1, 2, 3, 5}
    };
    /**
     * Entry j gives the Game.hero.stats index that column j of a levelStats row feeds, and it has
     * one entry per column of that row. activate and upgrade only apply the entries 5, 7, 8 and
     * 33; their switches skip 6 and -1. For skill 3 at level 4 the row is {0, 110, 0, 5, 0, 15,
     * 0}: column 1 goes to stat 5 (+110), column 3 to stat 33 (+5), and columns 0 and 2 add 0 to
     * stats 8 and 7.
     */
    public static final short[] statIndexes = {8, 5, 7, 33, 6, -1, -1};
    /**
     * Chỉ số của từng kỹ năng theo cấp: cột [4] là chi phí, cột [5] là cấp độ
     * yêu cầu.
     */
    public static final int[][][] levelStats = {
        {
            {20, 0, 0, 0, 16, 1, 6}, {40, 0, 0, 0, 16, 1, 6}, {60, 0, 0, 0, 16, 1, 6}, {80, 0, 0, 0, 16, 1, 6}, {120, 0, 0, 0, 24, 15, 6},
            {160, 0, 0, 0, 24, 15, 6}, {200, 0, 0, 0, 24, 15, 6}, {240, 0, 0, 0, 24, 15, 6}, {320, 0, 0, 0, 32, 25, 6}, {480, 0, 0, 0, 40, 35, 6}
        },
        {
            {10, 0, 0, 0, 32, 5, 12}, {20, 0, 0, 0, 32, 5, 12}, {30, 0, 0, 0, 32, 5, 12}, {40, 0, 0, 0, 32, 5, 12}, {60, 0, 0, 0, 48, 20, 12},
            {80, 0, 0, 0, 48, 20, 12}, {100, 0, 0, 0, 48, 20, 12}, {120, 0, 0, 0, 48, 20, 12}, {160, 0, 0, 0, 64, 30, 12}, {240, 0, 0, 0, 80, 40, 12}
        },
        {
            {5, 0, 0, 0, 48, 10, 18}, {10, 0, 0, 0, 48, 10, 18}, {15, 0, 0, 0, 48, 10, 18}, {20, 0, 0, 0, 48, 10, 18}, {30, 0, 0, 0, 72, 25, 18},
            {40, 0, 0, 0, 72, 25, 18}, {50, 0, 0, 0, 72, 25, 18}, {60, 0, 0, 0, 72, 25, 18}, {80, 0, 0, 0, 96, 35, 18}, {120, 0, 0, 0, 120, 45, 18}
        },
        {
            {0, 20, 0, 0, 0, 1, 0}, {0, 30, 0, 0, 0, 1, 0}, {0, 50, 0, 0, 0, 1, 0}, {0, 80, 0, 0, 0, 1, 0},
            {0, 110, 0, 5, 0, 15, 0}, {0, 150, 0, 6, 0, 15, 0}, {0, 200, 0, 7, 0, 15, 0}, {0, 260, 0, 8, 0, 15, 0},
            {0, 320, 0, 9, 0, 25, 0}, {0, 400, 0, 10, 0, 35, 0}
        }
    };
    /**
     * Trạng thái của mỗi kỹ năng: [0] cấp độ hiện tại, [1] đã kích hoạt (1) hay
     * chưa.
     */
    public static short skillState[][] = {
        {0, 0, 0},
        {0, 0, 0},
        {0, 0, 0},
        {0, 0, 0},};
    /**
     * Same shape as skillNames, four skills by ten levels. buildDescription appends the entry for
     * the current level as the last part of the text.
     */
    public static final String skillDescriptions[][] = {
        {"Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.", "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.",
            "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.", "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.",
            "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.", "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.",
            "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.", "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.",
            "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu.", "Ji Zhan bạo lực, đơn giản và kỷ năng thực tế chiến đấu."},
        {"Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh", "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh", "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh",
            "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh", "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh", "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh", "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh",
            "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh", "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh", "Kỹ năng thanh kiếm mạnh mẽ.Như1cơn lốc xoáy quét qua các chiến trườg.Có sức mạnh"},
        {"Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.", "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.", "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.",
            "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.", "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.", "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.", "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.",
            "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.", "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão.", "Kỷ năng thanh kiếm mạnh nhất. Như lưỡi kiếm ảo ảnh với lực phá hoại như của bão."},
        {"Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ", "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ", "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ",
            "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ", "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ", "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ", "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ",
            "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ", "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ", "Thanh kiếm dài,tập thể dục làm cho nhân vật có 1 cơ thể mạnh mẽ,phá hơn thuốc nổ"}

    };

    /**
     * Từng cặp: tiêu đề và mô tả.
     */
    public static final String[] storyTexts = {
        "Vụ ám sát", "Nie ra lệnh ám sát Mộ Dung Nam,bất ngờ bị thương.Nie có thể hoàn thành nhiệm vụ.",
        "Ngôi àng Wu", "Nie bị thươg nặg.Làng Wu cứu Amanda.Bị thương 3 tháng sau mới lành.Lực lượng yếu",
        "Tô châu", "Yi Jin Jing trở lại làng NieWu.Amanda đến Tô Châu.Cheng Yang sẻ cho câu trả lời.",
        "Âm mưu", "Có 1âm mưu.Sau khi nhận nvụ từ Mộ Dug Villa.Nhiệm vụ cấp bách là trở về Tô Châu.",
        "Shaolinsi", "ChagYeng từ ThiếuLâmTự.Mở lá thư chứa mật đồ.Câu trả lời có thể tìm tại ThiếuLâm",
        "Quay trở lại ỡ khu vực phía Tây.", "YiJinJig đọc cuốn sák.Nie học BuiJig.Trước đây bị nội thươg.Đã hoàn toàn fục hồi",
        "Vùng phía Tây.", "Từ ThiếuLămTự.BuiJig trở lại nhà ThụcBái hỏagiáo,nhưg k biết vị trí và cả ZhenZi",
        "Mộ Dung Villa", "MộDung Hill ở Tô Châu.Phía Tây Tp,phải giải cứu Amanda.Sự thật bất ngờ bên trong",
        "Wu kinh doanh chủ sở hữu.", "Wu từ TôChâu vận chuyển hàghóa đến gần làg.Ngoài cửahàg đụg độ băg nhóm brigands",
        "Western dòng tiếp âm.", "Fía Tây mở cuộc rước đuốc mog tiếp cận đườg dây fíaNam.Tôi đến đó với lá thư trọ",
        "Western kiếm lưỡi cong của kị binh.", "TôChâu PhaRaoh tạo 1thanh kiếm như ở fươg Tây.B k thể mua.Đến fươgTây có thể mua",
        "Transhan tuyết hoa sen.", "Tạp hóa có dược liệu,thảo mộc gtrị.Ở phương Tây chủ tạp hóa Zhang cần 10 hoa sen",
        "Ngựa thủ lĩnh kẻ trộm muốn.", "LongMôn SaMạc,kẻ trộm ngựa gây nguy hiểm cho dân.Bắt thủ lĩh trộm ngựa để nhận $",
        "Cuộc thập tự chính kẻ trộm con ngựa.", "Thủ lĩh trộm ngựa đã bị bắt.Nhóm còn sót lại tập hợp đến LogMôn giải cứu thủ lĩh",
        "Sáo Erwa", "Cậu bé Erwa thổi sáo.Nhưg nhà nghèo khôg có tiền mua sáo mới.Sáo được kinh doanh",
        "Đồng ma trận.", "Miếng đồng tại đền Shaolin có sức mạnh. Chuang Guoqu người chủ giai cấp tiến bộ.",
        "Mẹo bắt cá.", "TôChâu có 1ao cá xảo quyệt.Ít ngư dân đáh bắt cá.Sử dụg mẹo lặn xuốg nước bắt nó",
        "Chim non.", "Tô Châu, trẻ em bắt chim trên mái nhà.Nhưng trước hết tìm cách gỡ bỏ Caixing nhà",
        "Con chó là của quý", "",
        "Doanh bí ẩn.", "",
        "Điều bí ẩn 1.", "",
        "Điều bí ẩn 2.", "",
        "Cô gái trò chuyện.", ""
    };
    /**
     * Six rows, and the last two are null, so any reader has to test a row for null before
     * indexing into it.
     */
    public static final short[][] defaultPalettes = {
        {4, 0, 0}, {2, 0, 0}, {0, 0, 0}, {3, 0, 0},
        null, null
    };
    /**
     * 117 names, indices 0..116, matched entry for entry with weaponDescriptions. Most come in
     * runs of three identical names. The values in the equipment rows of relatedIds, such as 110
     * or 116, fall inside this index range.
     */
    public static final String[] weaponNames = {
        "Kiếm sắt", "Kiếm sắt", "Kiếm sắt",
        "Kiếm lính", "Kiếm lính", "Kiếm lính",
        "Kiếm chiến binh", "Kiếm chiến binh", "Kiếm chiến binh",
        "Kiếm phù thủy", "Kiếm phù thủy", "Kiếm phù thủy",
        "Kiếm băng", "Kiếm băng", "Kiếm băng",
        "Kiếm lửa", "Kiếm lửa", "Kiếm lửa",
        "Kiếm sấm sét", "Kiếm sấm sét", "Kiếm sấm sét",
        "Kiếm ánh sáng", "Kiếm ánh sáng", "Kiếm ánh sáng",
        "Kiếm thần I", "Kiếm thần II", "Kiếm thần III", "Giáp nhẹ",
        "Giáp nhẹ", "Giáp nhẹ",
        "Một khảm", "Một khảm", "Một khảm",
        "Một chuỗi", "Một chuỗi", "Một chuỗi",
        "Liên giáp tạo năng lượng", "Liên giáp tạo năng lượng",
        "Liên giáp tạo năng lượng", "Áo giáp", "Áo giáp", "Áo giáp", "Áo giáp bạc",
        "Áo giáp bạc", "Áo giáp bạc", "Áo giáp vàng", "Áo giáp vàng",
        "Áo giáp vàng", "Áo giáp giám hộ", "Áo giáp giám hộ", "Áo giáp giám hộ",
        "Áo giáp thần I", "Áo giáp thần II", "Áo giáp thằn III",
        "Giầy ngắn", "Giầy ngắn", "Giầy ngắn", "Giầy dài", "Giầy dài", "Giầy dài",
        "Giầy chiến", "Giầy chiến", "Giầy chiến", "Giầy dài huyền ảo",
        "Giầy dài huyền ảo", "Giầy dài huyền ảo", "Giầy sát thương",
        "Giầy sát thương", "Giầy sát thương", "Giầy thần I", "Giầy thần II",
        "Giầy thần III",
        "Nhẫn đồng", "Nhẫn đồng", "Nhẫn đồng", "Nhẫn bạc", "Nhẫn bạc", "Nhẫn bạc", "Nhẫn vàng",
        "Nhẫn vàng", "Nhẫn vàng", "Vòng hải thạch xanh", "Vòng hải thạch xanh",
        "Vòng hải thạch xanh", "Vòng huyết thạch sáng", "Vòng huyết thạch sáng",
        "Vòng huyết thạch sáng", "Vòng thiên thạch", "Vòng thiên thạch",
        "Vòng thiên thạch", "Tiếng nói của hòa bình", "Tiếng nói của hòa bình",
        "Tiếng nói của hòa bình",
        "Ngọc thần I", "Ngọc thần II", "Ngọc thần III", "Số tiền bảo hộ ngạnh",
        "Số tiền bảo hộ ngạnh", "Số tiền bảo hộ ngạnh",
        "Lượng sắt bảo vệ", "Lượng sắt bảo vệ", "Lượng sắt bảo vệ",
        "Mủ bạc", "Mủ bạc", "Mủ bạc", "Mũ vàng", "Mũ vàng", "Mũ vàng",
        "Mũ chính nghĩa", "Mũ chính nghĩa", "Mũ chính nghĩa", "Mũ thằn I",
        "Mũ thần II", "Mũ thần III",
        "Ngựa trắng", "Chó sói", "Cánh rồng ma thuật"
    };
    /**
     * Same length and order as weaponNames, so a name and its description share an index.
     */
    public static final String weaponDescriptions[] = {
        "Cơ bản nhất của vũ khí, đơn giản nhưng rất sắc nét.", "Cơ bản nhất của vũ khí, đơn giản nhưng rất sắc nét.", "Cơ bản nhất của vũ khí, đơn giản nhưng rất sắc nét.",
        "Vương quốc của các binh sĩ sử dụng kiếm, chạm khắc trang trí.", "Vương quốc của các binh sĩ sử dụng kiếm, chạm khắc trang trí.", "Vương quốc của các binh sĩ sử dụng kiếm, chạm khắc trang trí.",
        "Thép tinh khiết để tạo một vũ khí. Tuy nặng nhưng chém rất tốt.", "Thép tinh khiết để tạo một vũ khí. Tuy nặng nhưng chém rất tốt.", "Thép tinh khiết để tạo một vũ khí. Tuy nặng nhưng chém rất tốt.",
        "Con dao với chất độc. Trò đùa ác độc, để cho đối phương chết trong sự đau đớn.", "Con dao với chất độc. Trò đùa ác độc, để cho đối phương chết trong sự đau đớn.", "Con dao với chất độc. Trò đùa ác độc, để cho đối phương chết trong sự đau đớn.",
        "Bao phủ bởi cái lạnh gió bắc. Đối với tôi, nó làm giàm tốc độ của địch.", "Bao phủ bởi cái lạnh gió bắc. Đối với tôi, nó làm giàm tốc độ của địch.", "Bao phủ bởi cái lạnh gió bắc. Đối với tôi, nó làm giàm tốc độ của địch.",
        "Có 1 lưỡi cắt lõi của Trái Đất trog dug nham.Sử dụg khả năg của bạn đáh quái vật", "Có 1 lưỡi cắt lõi của Trái Đất trog dug nham.Sử dụg khả năg của bạn đáh quái vật", "Có 1 lưỡi cắt lõi của Trái Đất trog dug nham.Sử dụg khả năg của bạn đáh quái vật",
        "Tiếg nói như sấm.Bầu trời của người chấp hàh.ngăn chặn nhữg người này với kẻ thù", "Tiếg nói như sấm.Bầu trời của người chấp hàh.ngăn chặn nhữg người này với kẻ thù", "Tiếg nói như sấm.Bầu trời của người chấp hàh.ngăn chặn nhữg người này với kẻ thù",
        "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.",
        "Người có kinh nghiệm bờ vực của cái chết hơn biết ý nghĩa của cuộc sống bất tử.", "Người có kinh nghiệm bờ vực của cái chết hơn biết ý nghĩa của cuộc sống bất tử.", "Người có kinh nghiệm bờ vực của cái chết hơn biết ý nghĩa của cuộc sống bất tử.",
        "Nhưng đó là ánh sáng đủ lực lượng để bảo vệ.", "Nhưng đó là ánh sáng đủ lực lượng để bảo vệ.", "Nhưng đó là ánh sáng đủ lực lượng để bảo vệ.",
        "Có một lực lượng phòng thủ tốt, các khớp rất thuận tiện hoạt động.", "Có một lực lượng phòng thủ tốt, các khớp rất thuận tiện hoạt động.", "Có một lực lượng phòng thủ tốt, các khớp rất thuận tiện hoạt động.",
        "Có hiệu quả chống phát quang lấy lối đi,nhưg đi bộ sẽ bị rơi do sự hỗn loạn vòng", "Có hiệu quả chống phát quang lấy lối đi,nhưg đi bộ sẽ bị rơi do sự hỗn loạn vòng", "Có hiệu quả chống phát quang lấy lối đi,nhưg đi bộ sẽ bị rơi do sự hỗn loạn vòng",
        "Hàng rào bảo vệ được tăng cường. Quốc phòng được nâng cao hiệu lực.", "Hàng rào bảo vệ được tăng cường. Quốc phòng được nâng cao hiệu lực.", "Hàng rào bảo vệ được tăng cường. Quốc phòng được nâng cao hiệu lực.",
        "Khả năng chính của áo giáp, vũ khí thường không thể đâm xuyên qua.", "Khả năng chính của áo giáp, vũ khí thường không thể đâm xuyên qua.", "Khả năng chính của áo giáp, vũ khí thường không thể đâm xuyên qua.",
        "Chạm khắc trang trí trên áo giáp, rất đáng giá trong bộ sưu tập.", "Chạm khắc trang trí trên áo giáp, rất đáng giá trong bộ sưu tập.", "Chạm khắc trang trí trên áo giáp, rất đáng giá trong bộ sưu tập.",
        "1kho tàg quý hiếm,chỉ có thàh tík xuất sắc của nhữg người có đủ điều kiện để mặc", "1kho tàg quý hiếm,chỉ có thàh tík xuất sắc của nhữg người có đủ điều kiện để mặc", "1kho tàg quý hiếm,chỉ có thàh tík xuất sắc của nhữg người có đủ điều kiện để mặc",
        "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.",
        "Trog bóg tối vôtận của nhân loại được áh ság của sự thật điệp viên,nhà thám hiểm", "Trog bóg tối vôtận của nhân loại được áh ság của sự thật điệp viên,nhà thám hiểm", "Trog bóg tối vôtận của nhân loại được áh ság của sự thật điệp viên,nhà thám hiểm",
        "Giằy da ống dài, đi bộ đường dài và leo núi. Mặt hàng thiết yếu.", "Giằy da ống dài, đi bộ đường dài và leo núi. Mặt hàng thiết yếu.", "Giằy da ống dài, đi bộ đường dài và leo núi. Mặt hàng thiết yếu.",
        "Da giày ống dài, với bàn chân của vận động viên, sau đó xin vui lòng không mặc.", "Da giày ống dài, với bàn chân của vận động viên, sau đó xin vui lòng không mặc.", "Da giày ống dài, với bàn chân của vận động viên, sau đó xin vui lòng không mặc.",
        "Binh sĩ thông thường, để bảo vệ các bộ phận quan trọng của thuốc có chất sắt.", "Binh sĩ thông thường, để bảo vệ các bộ phận quan trọng của thuốc có chất sắt.", "Binh sĩ thông thường, để bảo vệ các bộ phận quan trọng của thuốc có chất sắt.",
        "Bước cao hơn, chạy nhanh hơn. Chỉ cần làm điều đó!", "Bước cao hơn, chạy nhanh hơn. Chỉ cần làm điều đó!", "Bước cao hơn, chạy nhanh hơn. Chỉ cần làm điều đó!",
        "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.",
        "Tôi nhìn ở vực thẳm nơi các vị thần sống. thế giới lưu vong tách ra giữ lại vậy.", "Tôi nhìn ở vực thẳm nơi các vị thần sống. thế giới lưu vong tách ra giữ lại vậy.", "Tôi nhìn ở vực thẳm nơi các vị thần sống. thế giới lưu vong tách ra giữ lại vậy.",
        "Đồ trang sức giá rẻ, vật phẩm có độ bền cao bất ngờ.", "Đồ trang sức giá rẻ, vật phẩm có độ bền cao bất ngờ.", "Đồ trang sức giá rẻ, vật phẩm có độ bền cao bất ngờ.",
        "Mặc dù bạc không phải là để xây dựng, nhưng công việc khá tốt.", "Mặc dù bạc không phải là để xây dựng, nhưng công việc khá tốt.", "Mặc dù bạc không phải là để xây dựng, nhưng công việc khá tốt.",
        "Vàng nhẫn, để khắc vào bề mặt trang trí đẹp cho trang bị.", "Vàng nhẫn, để khắc vào bề mặt trang trí đẹp cho trang bị.", "Vàng nhẫn, để khắc vào bề mặt trang trí đẹp cho trang bị.",
        "Đồ khảm đá từ vòng dường như nhìn thấy những con sóng lăn rất đẹp.", "Đồ khảm đá từ vòng dường như nhìn thấy những con sóng lăn rất đẹp.", "Đồ khảm đá từ vòng dường như nhìn thấy những con sóng lăn rất đẹp.",
        "Tiếng của truyền thuyết cổ xưa Fengyun chủ sở hữu đã bị số phận của lời nguyền.", "Tiếng của truyền thuyết cổ xưa Fengyun chủ sở hữu đã bị số phận của lời nguyền.", "Tiếng của truyền thuyết cổ xưa Fengyun chủ sở hữu đã bị số phận của lời nguyền.",
        "Đá quý đẹp của tâm hồn điều này không thể giúp mọi người thư giãn.", "Đá quý đẹp của tâm hồn điều này không thể giúp mọi người thư giãn.", "Đá quý đẹp của tâm hồn điều này không thể giúp mọi người thư giãn.",
        "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.",
        "Thỏa hiệp với quỷ dữ sẽ ko bị ràg buộc bởi các thần côg lý,kẻ phản bội Guerweige", "Thỏa hiệp với quỷ dữ sẽ ko bị ràg buộc bởi các thần côg lý,kẻ phản bội Guerweige", "Thỏa hiệp với quỷ dữ sẽ ko bị ràg buộc bởi các thần côg lý,kẻ phản bội Guerweige",
        "Điều này sẽ có áo giáp đẹp Tại sao? Khi mặc vào rất đẹp trai.", "Điều này sẽ có áo giáp đẹp Tại sao? Khi mặc vào rất đẹp trai.", "Điều này sẽ có áo giáp đẹp Tại sao? Khi mặc vào rất đẹp trai.",
        "Có tác dụng bảo vệ các vòng sắt, thực tế có hiệu lực không phải là rất rõ ràng", "Có tác dụng bảo vệ các vòng sắt, thực tế có hiệu lực không phải là rất rõ ràng", "Có tác dụng bảo vệ các vòng sắt, thực tế có hiệu lực không phải là rất rõ ràng",
        "Mũ lấp lánh tỏa ánh sáng trong ánh mặt trời.", "Mũ lấp lánh tỏa ánh sáng trong ánh mặt trời.", "Mũ lấp lánh tỏa ánh sáng trong ánh mặt trời.",
        "Mũ cấp cao. Phải có đủ điều kiện mới được mặc.", "Mũ cấp cao. Phải có đủ điều kiện mới được mặc.", "Mũ cấp cao. Phải có đủ điều kiện mới được mặc.",
        "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.", "Các di sản của một trong những vị thần, đã được bảo vệ bởi những con rồng.",
        "Tuy nhiên,giết các vị thần nước ngoài của cái ác là một lý do,người ngoài bày ra", "Tuy nhiên,giết các vị thần nước ngoài của cái ác là một lý do,người ngoài bày ra", "Tuy nhiên,giết các vị thần nước ngoài của cái ác là một lý do,người ngoài bày ra",
        "Tôi là mốt con ngựa !", "Tôi là mốt con ngựa !", "Tôi là mốt con ngựa !"
    };
    /**
     * Null until loadGoodsData runs. Its outer length is the count read from the resource, and
     * getPart and getParts compare ids against it, so calling either earlier dereferences null.
     */
    public static short[][][] goodsData;
    /**
     * Each row holds 18 slots, and each slot is either an empty array or a one-element array. The
     * slot count matches the 18 entries of sequenceIds.
     */
    public static final short[][][] equipmentStats = {
        {
            {3}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {1}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {6}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {1}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {9}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {1}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {16}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {2}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {4}, {0}
        },
        {
            {16}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {2}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {3}, {0}, {0}
        },
        {
            {20}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {3}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {16}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {2}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {2}
        },
        {
            {48}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {3}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {2}, {3}, {1}
        },
        {
            {10}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {2}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {2}, {3}, {1}
        },
        {
            {40}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {3}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {3}, {4}, {2}
        },
        {
            {80}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {4}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {4}, {5}, {3}
        },
        {
            {0}, {3}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {4}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {6}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {8}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {9}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {12}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {16}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {24}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {5}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {10}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {20}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {1}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {2}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {3}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {4}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0},
            new short[]{1}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {5}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0},
            new short[]{2}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {3}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0},
            new short[]{1}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {6}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0},
            new short[]{2}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {12}, new short[0], new short[0], new short[0],
            new short[]{0}, {0}, {0},
            new short[]{3}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {2}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {4}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {8}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {16}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {16}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {16}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {30}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {12}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {24}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {0}, new short[0], new short[0], new short[0],
            new short[]{0}, {48}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {1}, new short[0], new short[0], new short[0],
            new short[]{3}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {2}, new short[0], new short[0], new short[0],
            new short[]{8}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {3}, new short[0], new short[0], new short[0],
            new short[]{16}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {4}, new short[0], new short[0], new short[0],
            new short[]{32}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {5}, new short[0], new short[0], new short[0],
            new short[]{60}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {3}, new short[0], new short[0], new short[0],
            new short[]{23}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {6}, new short[0], new short[0], new short[0],
            new short[]{46}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },
        {
            {0}, {12}, new short[0], new short[0], new short[0],
            new short[]{92}, {0}, {0}, {0},
            new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
            {0}, {0}, {0}
        },};
    /**
     * Runs 1 through 18, one value per slot of an equipmentStats row.
     */
    public static final short sequenceIds[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Parallel to attributeIds: both hold 24 entries, and a name and its id share an index.
     */
    public static final String attributeNames[] = {
        "Loại hình",
        "Tấn công tăng",
        "Bảo vệ tăng",
        "Giá tiền",
        "Yêu cầu cấp độ",
        "Tăng tốc độ",
        "Tăng tuổi thọ tối đa",
        "Gia pháp",
        "Bộc kích nổ tăng",
        "Tăng né tránh",
        "Băng kháng chiến",
        "Kháng thuốc",
        "Vầng sáng tìm cách chống lại",
        "Tài sản băng",
        "Tài sản độc hại",
        "Vầng sáng của mạng sống",
        "Thêm đá tấn công suất sắc",
        "Các cuộc tấn công xuất sắc thêm thuốc",
        "Bổ sung xác suất tấn công mờ nhạt",
        "Thiết bị đặc biệt.",
        "Bản đồ nhỏ UI.",
        "Bảng nâng cấp.",
        "Bảng thông tin trang phục.",
        "Cấp độ."
    };
    /**
     * An entry of -1 marks an attribute name with no numeric id. The other values are looked up by
     * the same index as attributeNames.
     */
    public static final short attributeIds[] = {
        -1, 8, 9,
        -1, -1, 2,
        5, 7, 33,
        -1, 15, 16,
        17, 12, 13,
        14, 18, 19,
        20, -1, -1, -1,
        -1, -1};
    /**
     * Six rank letters, ordered from index 0 (E) to index 5 (S).
     */
    public static final String rankNames[] = {"E", "D", "C", "B", "A", "S"};
    /**
     * 24 names, parallel to the 24 rows of itemTable and the 24 entries of itemDescriptions, so
     * one index selects a consumable's name, data row and description.
     */
    public static final String resourceNames[] = {
        "Máu",
        "Mana",
        "Sinh lực",
        "Nội lực",
        "Nước thánh",
        "Nước ma thuật",
        "Khích khích",
        "Ko kiểm soát",
        "Giải độc",
        "Sách exp",
        "Sách exp lớn",
        "Vô địch",
        "Giải thưởng",
        "Di chuyển trở lại thành phố",
        "Pha lê",
        "Chìa khóa",
        "Chìa khóa chung",
        "Ngọc may mắn",
        "Túi ma thuật",
        "Quả cho thú",
        "Xắt nhỏ",
        "Quay tròn",
        "Cuộn xoắn",
        "Cơ thể",
    };
    /**
     * Rows are consumable ids: getItem accepts 0..23 and passes the index to Drug.produce. Each
     * row has 13 columns. Column 7 is -1 in every row except the last four, which carry 0..3, the
     * same range as skill ids. The flag-1 rows of relatedIds list indices into this table.
     */
    public static final short itemTable[][] = {
        {0, 5, 0, 0, 40, 0, 0, -1, 0, 1, 0, 0, 1},
        {0, 5, 0, 0, 0, 20, 0, -1, 0, 1, 1, 0, 1},
        {0, 15, 0, 0, 160, 0, 0, -1, 0, 1, 2, 0, 1},
        {0, 15, 0, 0, 0, 80, 0, -1, 0, 1, 3, 0, 1},
        {0, 75, 0, 0, 640, 0, 0, -1, 0, 1, 7, 0, 1},
        {0, 75, 0, 0, 0, 320, 0, -1, 0, 1, 6, 0, 1},
        {0, 80, 100, 50, 0, 0, 0, -1, 24, 1, 4, 0, 1},
        {0, 200, 300, 150, 0, 0, 0, -1, 24, 1, 4, 0, 1},
        {8, 5, 0, 0, 0, 0, 0, -1, 0, 1, 16, 0, 1},
        {0, 200, 0, 0, 0, 0, 150, -1, 0, 1, 8, 0, 0},
        {0, 400, 0, 0, 0, 0, 320, -1, 0, 1, 9, 0, 0},
        {1, 600, 0, 0, 2000, 1000, 0, -1, 12, 1, 5, 0, 1},
        {2, 50, 0, 0, 0, 0, 0, -1, 0, 1, 13, 0, 0},
        {3, 50, 0, 0, 0, 0, 0, -1, 0, 1, 10, 0, 1},
        {4, 200, 0, 0, 0, 0, 0, -1, 0, 1, 14, 0, 0},
        {5, 60, 10, 0, 0, 0, 0, -1, 0, 1, 11, 0, 0},
        {5, 480, 100, 0, 0, 0, 0, -1, 0, 1, 12, 0, 0},
        {6, 80, 0, 0, 0, 0, 0, -1, 0, 1, 15, 0, 0},
        {7, 500, 0, 0, 0, 0, 0, -1, 0, 1, 17, 0, 0},
        {9, 120, 0, 0, 0, 0, 800, -1, 0, 1, 18, 0, 0},
        {0, 300, 0, 0, 0, 0, 0, 0, 0, 1, 10, 0, 0},
        {0, 450, 0, 0, 0, 0, 0, 1, 0, 1, 10, 0, 0},
        {0, 600, 0, 0, 0, 0, 0, 2, 0, 1, 10, 0, 0},
        {0, 300, 0, 0, 0, 0, 0, 3, 0, 1, 10, 0, 0},};
    /**
     * Thirteen entries, the same count as the columns of an itemTable row.
     */
    public static final short[] itemTypeIds = {-1, -1, 8, 9, 4, 6, 10, 24, -1, -1, -1, -1, -1};
    /**
     * Lines up by index with resourceNames and itemTable rows.
     */
    public static final String itemDescriptions[] = {
        "Chuẩn bị tốt, điều trị bằng một số dược liệu.",
        "Có thể khôi phục một ít mana, nhưng thuốc có vị đắng.",
        "Tình hình có kết quả tốt, chữa bệnh, phục hồi cuộc sống người dân, cần mạo hiểm.",
        "Dược kỳ diệu nhất, rất khó uống.",
        "Thủy dược ngay lập tức phục hồi một lượng lớn sinh lực.",
        "Dược với sức mạnh kỳ diệu, khôi phục 1 lượng lớn nội lực.",
        "Dược cải thiện sức mạnh cơ bắp, tăng cường khi chiến đấu.",
        "Dược tăng cường 1 lượng sức mạnh cơ bắp.",
        "Thuốc giải độc tức khắc.",
        "1 chủ hàng với nhửng cuốn sách kinh nghiệm có giá trị",
        "Sách ghi lại rất nhiều kinh nghiệm cấp cao, có giá trị.",
        "Làm tổn thương người không tấn công, khôi phục sinh lực và nhiều phép thuật khác",
        "Hãy thử vận may với nó, may mắn sẽ mỉm cười với bạn.",
        "Di chuyển tức thì đến thị trấn 1 cách tốt nhất.",
        "Đá quý, với khả năng tức thì nâng cao tài sản, thiết bị.",
        "Chìa khóa có thể mở ngục hiệu quả.",
        "Tất cả ngực có thể được mở với các phím ảo thuật1",
        "Có hiệu quả tăng tỷ lệ thành công của đá quý để nâng cấp trang thiết bị, giá trị",
        "Tăng số bài báo định dạng cột. Người đàn ông quần áo cũ màu đỏ và trắng.",
        "Cho vật nuôi ăn để bạn có thể cải thiện cấp độ thú nuôi.",
        "Ghi nhận một số kinh nghiệm cơ bản, kỹ năng có thể nâng cao hiệu quả.",
        "Lời khuyên bên trong thanh kiếm để nâng cao kỹ năng các ảnh hưởng của cơn bão.",
        "Ngăn nhửng thủ thuật, hiệu quả cho nâng cấp kỹ năng.",
        "Mặc dù ko ghi chép hàg rào kỹ năg,nhưg ghi lại một số fươg pháp tăg cườg thể lực"
    };
    /**
     * Six groups of four levels, and each level holds a pair of values. Groups 3 to 5 carry
     * negative values, for example {-3, -15} at group 4, level 1.
     */
    public static final short[][][] effectValues = {
        {{50, 3}, {50, 6}, {50, 9}, {50, 14}},
        {{2, 15}, {5, 30}, {10, 50}, {15, 80}},
        {{0, 2}, {0, 3}, {0, 5}, {0, 8}},
        {{0, -2}, {0, -4}, {0, -6}, {0, -11}},
        {{-1, -8}, {-3, -15}, {-6, -30}, {-10, -60}},
        {{0, -1}, {0, -2}, {0, -3}, {0, -6}},
    };
    /**
     * 24 texts, six groups of four with increasing strength inside each group, the same total as
     * the 6 × 4 pairs in effectValues.
     */
    public static final String effectDescriptions[] = {
        "Giảm tốc độ 50% trong 3 giây",
        "Giảm tốc độ 50% trong 6 giây",
        "Giảm tốc độ 50% trong 9 giây",
        "Giảm tốc độ 50% trong 14 giây",
        "Gây choáng trong 2 giây",
        "Gây choáng trong 3 giây",
        "Gây choáng trong 5 giây",
        "Gây choáng trong 8 giây",
        "Gây nhiễm độc 2 máu/giây trong 15 giây",
        "Gây nhiễm độc 5 máu/giây trong 30 giây",
        "Gây nhiễm độc 10 máu/giây trong 50 giây",
        "Gây nhiễm độc 15 máu/giây trong 80 giây",
        "Giảm 2 điểm theo thời gian",
        "Giảm 4 điểm theo thời gian",
        "Giảm 6 điểm theo thời gian",
        "Giảm 11 điểm theo thời gian",
        "Giảm 1 điểm theo thời gian",
        "Giảm 2 điểm theo thời gian",
        "Giảm 3 điểm theo thời gian",
        "Giảm 6 điểm theo thời gian",
        "Giảm 1 điểm thương tích trong 6 giây",
        "Giảm 3 điểm thương tích trong 15 giây",
        "Giảm 6 điểm thương tích trong 30 giây",
        "Giảm 10 điểm thương tích trong 60 giây",
    };
    /**
     * Những id chỉ ra vật liệu thích hợp với dạng (type).
     */
    public static final byte[][] relatedIds = {
        {1, 4, 7, 24, 28, 31, 51, 55, 58, 69, 73, 76, 79, 93, 97, 100, 110},
        {0, 1, 2, 3, 6, 9, 14, 15, 16, 17, 18, 19,},
        {1, 4, 7, 24, 28, 31, 51, 55, 58, 69, 73, 76, 79, 93, 97, 100, 110},
        {0, 1, 2, 3, 6, 9, 14, 15, 16, 17, 18, 19,},
        {10, 13, 16, 19, 34, 37, 40, 43, 61, 64, 82, 85, 88, 103, 106},
        {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17, 18, 19},
        {12}, {10, 13, 16, 19, 22, 34, 37, 40, 43, 46, 49, 61, 64, 68, 82, 85, 88, 91, 103, 106, 109},
        {4, 5, 7, 8, 10, 11, 14, 15, 16, 17, 18, 19},
        {114},
        {115},
        {116},
        {24, 25, 26, 51, 52, 53, 69, 70, 71, 93, 94, 95, 111, 112, 113},
        {15, 16, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14, 17, 18, 19},
        {20, 21, 22, 23}
    };
    /**
     * One flag per row of relatedIds, and both have 15 entries, so a type must be 0..14. Flag 1
     * makes the row a list of itemTable indices served by getItems, and flag 0 a list of equipment
     * ids served by getParts. Type 14, for example, has flag 1 and lists rows 20..23 of itemTable.
     */
    public static final byte categoryFlags[] = {0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, 1, 1};

    /**
     * Tải về cấu hình dữ liệu cho các vật phẩm
     */
    public static void loadGoodsData() {
        // The resource is read with DataInputStream's big-endian layout: an int entry count, then
        // for each entry a byte giving its number of sub-arrays, then for each sub-array a byte
        // length followed by that many shorts.
        DataInputStream in = new DataInputStream(GoodsData.class.getResourceAsStream("/bin/goods.data"));
        try {
            // The outer array is sized before its contents are read, so if an IOException stops
            // the loop part way, the entries not yet reached stay null while the earlier ones are
            // already filled.
            goodsData = new short[in.readInt()][][];
            for (int i = 0; i < goodsData.length; i++) {
                // readByte is signed, so each sub-array count must lie in 0..127 for the
                // allocation to succeed.
                goodsData[i] = new short[in.readByte()][];
                for (int j = 0; j < goodsData[i].length; j++) {
                    // The same signed-byte rule holds here: a sub-array can hold at most 127
                    // shorts.
                    goodsData[i][j] = new short[in.readByte()];
                    for (int k = 0; k < goodsData[i][j].length; k++) {
                        goodsData[i][j][k] = in.readShort();
                    }
                }
            }
        } catch (IOException e) {
            // The exception is only printed and not rethrown, so callers get no signal that
            // goodsData may be incomplete.
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the stream on both the success and the failure path.
                // A failure while closing is ignored because the data is already read.
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Trả lại giá trị mặc định cho các kỹ năng.
     */
    public static void resetState() {
        // Cài đặt kỹ năng
        for (int i = 0; i < skillState.length; i++) {
            // Zeroes both the level and the activation flag of every skill, so each skill goes
            // back to level 0 and inactive. Game.hero.stats is not touched, so any skill 3 bonus
            // added earlier stays in the hero's stats.
            for (int j = 0; j < skillState[i].length; j++) {
                skillState[i][j] = 0;
            }
        }
    }

    /**
     * Tạo ra các chi tiết cho kỹ năng cụ thể.
     * @param skillId is the skill sId.
     */
    public static String buildDescription(byte skillId) {
        // Builds one string whose pieces each end in '&': the skill name, then either a not-bought
        // line or the level, effect and next-level lines, then two separator pieces and the
        // flavour text.
        String description = "";

        // Skill Name
        description += "< " + skillNames[skillId][getLevel(skillId)] + " >&";

        // An inactive skill shows only the not-bought line, with no level, effects or requirement.
        // Its name and description still come from its stored level, normally 0.
        if (!isActivated(skillId)) {
            description += "Tuy nhiên Mua &";
        } else {
            description += "Cấp bậc hiện tại" + getLevel(skillId) + "&";

            // put skill efects
            for (int j = 0; j < effectTypes[skillId].length; j++) {
                // effectTypes picks which levelStats columns appear. A code with no case, such as
                // the 5 that every row ends with, adds nothing. For skill 0 at level 0 the codes
                // {0, 4, 5} produce "Nhanh +20" from column 0 and a magic-cost line with 16 from
                // column 4.
                switch (effectTypes[skillId][j]) {
                    case 0: /* Agility */
                        // Each case reads the levelStats column equal to its code, through
                        // getLevelStat at the current level.
                        description += "Nhanh +" + getLevelStat(skillId, (byte) 0) + "&";
                        break;
                    case 1: /* Vitality */
                        // Cases 1 to 3 apply to skill 3, whose effectTypes row is {1, 2, 3, 5}. At
                        // level 4 its row gives Máu + 110, Mana + 0 and Lực +5.
                        description += "Máu + " + getLevelStat(skillId, (byte) 1) + "&";
                        break;
                    case 2: /* Energy */
                        description += "Mana + " + getLevelStat(skillId, (byte) 2) + "&";
                        break;
                    case 3: /* Strength */
                        description += "Lực +" + getLevelStat(skillId, (byte) 3) + "&";
                        break;
                    case 4: /* Magic cost */
                        // Column 4 is also the value getSkillCost returns, so the cost shown here
                        // matches what getSkillCost reports for an active skill.
                        description += "Tiêu thụ ma thuật" + getLevelStat(skillId, (byte) 4) + "Mục đích &";
                        break;
                    default:
                        break;
                }
            }

            // Add requirements to level up
            short lv = getLevel(skillId);
            // At level 9 there is no next row, so the requirement line is left out. Otherwise
            // column 5 of the next level's row is shown: skill 0 at level 3 shows
            // levelStats[0][4][5] = 15.
            if (lv < 9) {
                description += "&Cần cấp:" + levelStats[skillId][lv + 1][5];
            }
        }

        // Two identical separators are appended, each ending in '&', before the description text.
        description += "&------&";
        description += "&------&";
        // The description text is added last and gets no trailing '&'.
        description += skillDescriptions[skillId][getLevel(skillId)];

        return description;
    }

    /**
     * Nâng cấp kỹ năng lên một cấp; trả về 1 nếu đã ở cấp tối đa.
     * @param skillId là ID của kỹ năng sẽ nâng cấp.
     */
    public static int upgrade(byte skillId) {
        // get skill level
        short lv = getLevel(skillId);
        // Nếu cấp độ hiện tại là cấp độ tối đa, không thực hiện
        if (lv + 1 >= 10) {
            // lv + 1 >= 10 holds once lv reaches 9, the last index of a levelStats row set. In
            // that case nothing changes and the method returns 1, while a successful upgrade
            // returns 0.
            return 1;
        } else if (!isActivated(skillId)) {
            // An inactive skill is activated first, at its old level, so the bonus subtraction
            // below has something to remove. For skill 3 at level 0, activate adds 20 to stat 5,
            // then the steps below take away 20 and add 30, leaving level 1's value.
            activate(skillId);
        }

        // tăng cấp bậc của kỹ năng và cập nhật các chỉ số
        skillState[skillId][0]++;
        // Only skill 3 changes hero stats; the other skills just get the higher level number. The
        // level was already raised in skillState, but the loop uses the local lv (old level) and
        // lv + 1 (new level).
        switch (skillId) {
            case 3: /* Stat effects (5, 7, 8, 33) */
                // Những chỉ số giá trị cũ bị loại bỏ trong khi
                // các giá trị mới được thêm vào.
                for (int j = 0; j < levelStats[3][lv].length; j++) {
                    // Column j of the level row goes to stat statIndexes[j]. The loop bound is the
                    // row length, 7, which equals statIndexes.length.
                    short statSid = statIndexes[j];
                    switch (statSid) {
                        case 5:
                        case 7:
                        case 8:
                        case 33:
                            // Loại bỏ các hiệu ứng cũ bằng cách trừ nó
                            // từ chỉ số, không để xuống dưới 0.
                            Game.hero.stats[statSid] -= levelStats[3][lv][j];
                            // The clamp comes before the new value is added. If some other effect
                            // had already lowered stat 5 to 50 when 80 is removed, it becomes 0
                            // and then 110, not 80.
                            if (Game.hero.stats[statSid] < 0) {
                                Game.hero.stats[statSid] = 0;
                            }
                            // Add new effects.
                            Game.hero.stats[statSid] += levelStats[3][lv + 1][j];
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // Reached for every skill once the level is raised, whatever the stat switch did.
        return 0;
    }

    /**
     * Column 0 of a skill's state row. skillId must be 0..3, because skillState has four rows and
     * there is no range check.
     */
    public static final short getLevel(byte skillId) {
        return skillState[skillId][0];
    }

    /**
     * Idempotent: a second call on an active skill returns before any stat changes, so skill 3's
     * bonus is never added twice through this path.
     */
    public static final void activate(byte skillId) {
        // Return if skill is activated yet.
        if (isActivated(skillId)) {
            return;
        }

        // Set skill is activated.
        skillState[skillId][1] = 1;

        // Áp dụng ảnh hưởng của hiệu ứng
        short lv = getLevel(skillId);
        // Only skill 3 has stat effects, and this applies them at the current level. activate
        // never subtracts, so a skill's full bonus is added once, when it turns active.
        switch (skillId) {
            case 3: /* Stat effects (5, 7, 8, 33) */
                for (int j = 0; j < levelStats[3][lv].length; j++) {
                    short statSid = statIndexes[j];
                    switch (statSid) {
                        case 5:
                        case 7:
                        case 8:
                        case 33:
                            // Thêm vào giá trị của các chỉ số hiệu ứng ở cấp hiện tại của kỹ năng.
                            Game.hero.stats[statSid] += levelStats[3][lv][j];
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Test nếu chỉ ra kỹ năng được kích hoạt.
     */
    public static final boolean isActivated(byte skillId) {
        // Only the value 1 in column 1 counts as active. activate writes 1 and resetState writes
        // 0.
        return skillState[skillId][1] == 1;
    }

    /**
     * Nhận chỉ số chi phí của kỹ năng ở cấp hiện tại
     */
    public static final int getSkillCost(byte skillSid) {
        //Validate the index
        if (skillSid >= 4 || skillSid < 0) {
            // An id outside 0..3 returns 30000 instead of indexing past the four skills.
            return 30000;
        }

        // Nếu kỹ năng không được kích hoạt, trả lại một giá trị cao.
        if (!isActivated(skillSid)) {
            // An inactive skill reports the same 30000 as an invalid id, so callers cannot tell
            // the two cases apart from the result.
            return 30000;
        }

        // trả lại giá trị ở cột [4].
        return levelStats[skillSid][getLevel(skillSid)][4];
    }

    /**
     * Lấy chỉ số cấp độ của kỹ năng sid chỉ ra.
     * @param skillSid là id của kỹ năng.
     */
    public static final int getLevelStat(byte skillSid, byte statSid) {
        // statSid picks a column, 0..6, of the skill's current level row. There is no range check
        // here, so an id outside 0..3 or a column outside 0..6 throws
        // ArrayIndexOutOfBoundsException. For skill 1 at level 4, column 4 gives 48.
        return levelStats[skillSid][getLevel(skillSid)][statSid];
    }

    /**
     * Trả lại trang bị với ID đã cho
     */
    public static final Equipment getPart(int sid) {
        // The id is checked against the loaded goodsData, so an id the resource does not cover
        // returns null without calling produceEquip.
        if (sid < 0 || sid >= goodsData.length) {
            return null;
        }
        return Equipment.produceEquip(sid);
    }

    /**
     * Trả lại cho bạn sản phẩm thực hiện với ID
     */
    public static final Drug getItem(int idx) {
        // Valid indices are 0..23, the rows of itemTable; anything else returns null.
        if (idx < 0 || idx >= itemTable.length) {
            return null;
        }
        return Drug.produce(idx);
    }

    /**
     * Trả lại cho bạn các sản phẩm liên quan đến phân loại đã cho
     */
    public static Drug[] getItems(byte type) {
        // A type whose flag is not 1 returns null. The flag is read before any other check, so
        // type must be 0..14 or categoryFlags throws ArrayIndexOutOfBoundsException.
        if (categoryFlags[type] != 1) {
            return null; //invalid request
        }
        // The result has one slot per listed id. A slot whose id fails the range test stays null,
        // since a new array starts filled with null.
        Drug[] items = new Drug[relatedIds[type].length];
        for (int i = 0; i < items.length; i++) {
            byte iidx = relatedIds[type][i];
            if (iidx < 0 || iidx >= itemTable.length) {
                continue;
            }
            // For type 1 the ids {0, 1, 2, 3, 6, 9, 14, ..., 19} are all below 24, so each slot
            // gets a Drug.
            items[i] = Drug.produce(iidx);
        }
        return items;
    }

    /**
     * Trả lại cho bạn các phần liên quan kiểu đã cho
     */
    public static Equipment[] getParts(byte type) {
        // Mirror of getItems: only types with flag 0 are equipment lists, and for any other type
        // the method returns null.
        if (categoryFlags[type] != 0) {
            return null; //invalid request
        }
        Equipment[] parts = new Equipment[relatedIds[type].length];
        for (int i = 0; i < parts.length; i++) {
            byte iidx = relatedIds[type][i];
            // check validation of data
            if (i < 0 || i >= goodsData.length) {
                continue;
            }
            // The id passed on is the value from relatedIds, in 0..116 for these rows, not the
            // loop position.
            parts[i] = Equipment.produceEquip(iidx);
        }
        return parts;
    }
}
